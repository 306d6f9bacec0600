// Stand-in for the game's block: only what the mod calls.
package net.minecraft;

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

    /** A block named by its id (for printing), its shape, and the block entity it carries (or null). */
    public class_2248(String name, Shape shape, BiFunction<class_2338, class_2680, class_2586> blockEntity) {
        this.name = name;
        this.shape = shape;
        this.blockEntity = blockEntity;
        this.defaultState = new class_2680(this);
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

    public boolean hasBlockEntity() {
        return blockEntity != null;
    }

    @Override
    public String toString() {
        return "Block{" + name + "}";
    }
}
