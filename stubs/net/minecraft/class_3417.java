// Stand-in for the game's sound event list: the sounds the mod names.
package net.minecraft;

public final class class_3417 {
    public static final class_6880<class_3414> field_14564 = of("ambient.cave");

    private class_3417() {
    }

    private static class_6880<class_3414> of(String path) {
        return new class_6880<>(class_3414.method_47908(class_2960.method_60656(path)));
    }
}
