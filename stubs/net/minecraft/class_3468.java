// Stand-in for the game's stats list: the stat type and the stat id the mod names.
package net.minecraft;

public final class class_3468 {
    /** The type of the custom stats, keyed by id. */
    public static final class_3448<class_2960> field_15419 = new class_3448<>();
    /** Times slept in a bed. */
    public static final class_2960 field_15381 = class_2960.method_60656("sleep_in_bed");

    private class_3468() {
    }
}
