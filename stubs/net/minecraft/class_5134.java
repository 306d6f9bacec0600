// Stand-in for the game's entity attribute list: the attributes the mod names.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = of("generic.max_health", 20.0);
    public static final class_6880<class_1320> field_23717 = of("generic.follow_range", 32.0);
    public static final class_6880<class_1320> field_23718 = of("generic.knockback_resistance", 0.0);
    public static final class_6880<class_1320> field_23719 = of("generic.movement_speed", 0.7);
    public static final class_6880<class_1320> field_23721 = of("generic.attack_damage", 2.0);
    public static final class_6880<class_1320> field_47760 = of("generic.step_height", 0.6);

    private class_5134() {
    }

    /**
     * Wraps each attribute without registering it, unlike the game, which registers every
     * attribute in its registry.
     */
    private static class_6880<class_1320> of(String id, double defaultValue) {
        return new class_6880<>(new class_1320(id, defaultValue));
    }
}
