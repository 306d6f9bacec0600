// Stand-in for the game's entity type: only what the mod calls.
package net.minecraft;

public class class_1299<T extends class_1297> {
    /** The lightning bolt (it belongs to no spawn group the mod names). */
    public static final class_1299<class_1538> field_6112 = new class_1299<>(class_1538::new, null, class_4048.method_18385(0.0F, 0.0F), true);

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    final class_4048 dimensions;
    final boolean fireImmune;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions, boolean fireImmune) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
    }

    /** A new entity of this type in the world, not yet added to it. */
    public T method_5883(class_1937 world) {
        return factory.create(this, world);
    }

    public class_1311 method_5891() {
        return spawnGroup;
    }

    /** Creates an entity of a type in a world (the mod passes its entities' constructors). */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
