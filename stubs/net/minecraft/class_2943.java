// Stand-in for the game's tracked data handlers: the ones the mod names.
package net.minecraft;

public final class class_2943 {
    public static final class_2941<Boolean> field_13323 = new class_2941<>(Boolean.class);
    public static final class_2941<String> field_13326 = new class_2941<>(String.class);

    private class_2943() {
    }
}
