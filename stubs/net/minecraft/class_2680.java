// Stand-in for the game's block state: only what the mod calls.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /** Whether this is air. */
    public boolean method_26215() {
        return block.shape() == class_2248.Shape.AIR;
    }

    /** Whether the block is solid (something stands on it). */
    public boolean method_51366() {
        return block.shape() == class_2248.Shape.SOLID;
    }

    /** Whether another block may be placed into this one's cell. */
    public boolean method_45474() {
        return block.shape() == class_2248.Shape.AIR || block.shape() == class_2248.Shape.REPLACEABLE;
    }

    /** No block of the stand-in holds a fluid. */
    public class_3610 method_26227() {
        return class_3610.EMPTY;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
