// Stand-in for Fabric API's entity type builder: only what the mod calls.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_4048;

public final class FabricEntityTypeBuilder<T extends class_1297> {
    private final class_1311 spawnGroup;
    private final class_1299.class_4049<T> factory;
    private class_4048 dimensions;
    private boolean fireImmune;

    private FabricEntityTypeBuilder(class_1311 spawnGroup, class_1299.class_4049<T> factory) {
        this.spawnGroup = spawnGroup;
        this.factory = factory;
    }

    public static <T extends class_1297> FabricEntityTypeBuilder<T> create(class_1311 spawnGroup, class_1299.class_4049<T> factory) {
        return new FabricEntityTypeBuilder<>(spawnGroup, factory);
    }

    public FabricEntityTypeBuilder<T> dimensions(class_4048 dimensions) {
        this.dimensions = dimensions;
        return this;
    }

    /** How far clients track the entity; there is no network in this process, so it changes nothing. */
    public FabricEntityTypeBuilder<T> trackRangeChunks(int range) {
        return this;
    }

    /** How often clients get position updates; there is no network in this process, so it changes nothing. */
    public FabricEntityTypeBuilder<T> trackedUpdateRate(int rate) {
        return this;
    }

    public FabricEntityTypeBuilder<T> fireImmune() {
        this.fireImmune = true;
        return this;
    }

    public class_1299<T> build() {
        return new class_1299<>(factory, spawnGroup, dimensions, fireImmune);
    }
}
