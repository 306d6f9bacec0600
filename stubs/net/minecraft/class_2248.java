// Stand-in for the game's block: only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public class class_2248 {
    /** How a block fills its cell, which is all the stand-in level needs to know about it. */
    public enum Shape {
        /** Empty: air. */
        AIR,
        /** A solid block, e.g. stone or a chest. */
        SOLID,
        /** Neither solid nor replaceable, e.g. a torch or a sign. */
        THIN,
        /** Not air, but other blocks may replace it, e.g. the light block. */
        REPLACEABLE
    }

    private final String name;
    private final Shape shape;
    private final BiFunction<class_2338, class_2680, class_2586> blockEntity;
    private final class_2680 defaultState;
    private class_2498 soundGroup;

    /** A block named by its id (for printing), its shape, and the block entity it carries (or null). */
    public class_2248(String name, Shape shape, BiFunction<class_2338, class_2680, class_2586> blockEntity) {
        this.name = name;
        this.shape = shape;
        this.blockEntity = blockEntity;
        this.defaultState = new class_2680(this);
    }

    /** A block made with the settings (the mod's own blocks); it carries no block entity. */
    public class_2248(class_4970.class_2251 settings) {
        this(null, settings.shape(), null);
        this.hardness = settings.hardness();
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    /** The block's id path, e.g. "stone". */
    public String name() {
        return name;
    }

    public Shape shape() {
        return shape;
    }

    /** A new block entity for this block at pos, or null when the block has none. */
    public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    /** The block's sounds, named after it (e.g. block.stone.break; a mod block made from settings has no name here). */
    public class_2498 soundGroup() {
        if (soundGroup == null) {
            soundGroup = new class_2498(class_3414.method_47908(class_2960.method_60656(name == null ? "block.break" : "block." + name + ".break")));
        }
        return soundGroup;
    }

    public boolean hasBlockEntity() {
        return blockEntity != null;
    }

    @Override
    public String toString() {
        return "Block{" + name + "}";
    }

    /** How hard the block is to break; below zero when it cannot be broken (set for bedrock by class_2246). */
    float hardness = 1.0F;
    /** Every block state given a number so far, by number. */
    private static final List<class_2680> STATE_IDS = new ArrayList<>();

    public float hardness() {
        return shape == Shape.AIR ? 0.0F : hardness;
    }

    /** The state's number, given the first time it is asked for. */
    public static synchronized int method_9507(class_2680 state) {
        int id = STATE_IDS.indexOf(state);
        if (id < 0) {
            STATE_IDS.add(state);
            id = STATE_IDS.size() - 1;
        }
        return id;
    }
}
