// Stand-in for the game's structure block processor: the two instances the mod adds to placement settings; recorded only.
package net.minecraft;

public final class class_3793 {
    public static final class_3793 field_16721 = new class_3793();
    public static final class_3793 field_16718 = new class_3793();

    private class_3793() {
    }
}
