// Stand-in for the game's status effect list: the effects the mod names.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5904 = effect("speed");
    public static final class_6880<class_1291> field_5909 = effect("slowness");
    public static final class_6880<class_1291> field_5901 = effect("mining_fatigue");
    public static final class_6880<class_1291> field_5916 = effect("nausea");
    public static final class_6880<class_1291> field_5924 = effect("regeneration");
    public static final class_6880<class_1291> field_5907 = effect("resistance");
    public static final class_6880<class_1291> field_5918 = effect("fire_resistance");
    public static final class_6880<class_1291> field_5905 = effect("invisibility");
    public static final class_6880<class_1291> field_5919 = effect("blindness");
    public static final class_6880<class_1291> field_5911 = effect("weakness");
    public static final class_6880<class_1291> field_38092 = effect("darkness");

    private class_1294() {
    }

    /**
     * Makes an unregistered effect that holds only a name; the game's effects are registry entries
     * with a category and colour.
     */
    private static class_6880<class_1291> effect(String name) {
        return new class_6880<>(new class_1291(name));
    }
}
