// Stand-in for the game's block state: only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** Whether the block is a liquid: one that holds a fluid. */
    public boolean method_51176() {
        return !method_26227().method_15769();
    }

    /** Whether the block carries a block entity (a chest, a sign). */
    public boolean method_31709() {
        return block.hasBlockEntity();
    }

    /** No block of the stand-in holds a fluid. */
    public class_3610 method_26227() {
        return class_3610.EMPTY;
    }

    @Override
    public String toString() {
        return block.toString();
    }

    /** Property values of the state (e.g. a door's open and facing); a plain block's state has none. */
    private Map<class_2769<?>, Comparable<?>> values = Map.of();
    /** The one state object for each block and set of property values, so states compare with ==. */
    private static final Map<List<Object>, class_2680> STATES = new HashMap<>();

    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("No property " + property + " in " + this);
        }
        @SuppressWarnings("unchecked")
        T value = (T) values.get(property);
        return value;
    }

    /** The state of the same block with the property set to the value. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Map<class_2769<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        synchronized (STATES) {
            return STATES.computeIfAbsent(List.of(block, changed), key -> {
                class_2680 state = new class_2680(block);
                state.values = Map.copyOf(changed);
                return state;
            });
        }
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(block);
    }

    public class_2498 method_26231() {
        return block.soundGroup();
    }

    /** How hard the block is to break; below zero for one that cannot be broken. */
    public float method_26214(class_1937 world, class_2338 pos) {
        return block.hardness();
    }
}
