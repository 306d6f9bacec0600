// Stand-in for the game's creative item groups: the keys of the tabs the mod adds items to.
package net.minecraft;

public final class class_7706 {
    private static final class_5321<class_2378<class_1761>> GROUPS = class_5321.method_29180(class_2960.method_60656("item_group"));

    /** The tab of the spawn eggs. */
    public static final class_5321<class_1761> field_40205 = key("spawn_eggs");
    /** The tab of the void gate and the void return. */
    public static final class_5321<class_1761> field_40197 = key("functional_blocks");
    /** The tab of the fractured memory block. */
    public static final class_5321<class_1761> field_40195 = key("natural_blocks");
    /** The tab of the memory fragment. */
    public static final class_5321<class_1761> field_41062 = key("ingredients");

    private class_7706() {
    }

    private static class_5321<class_1761> key(String path) {
        return class_5321.method_29179(GROUPS, class_2960.method_60656(path));
    }
}
