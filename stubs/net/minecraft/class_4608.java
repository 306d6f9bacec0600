// Stand-in for the game's overlay texture: the value for no overlay.
package net.minecraft;

public final class class_4608 {
    public static final int field_21444 = 0;

    private class_4608() {
    }
}
