// Stand-in for the game's item stack: an item, a count and data components; only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    private static final class_1792 NO_ITEM = new class_1792(new class_1792.class_1793());
    public static final class_1799 field_8037 = new class_1799(NO_ITEM, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == NO_ITEM || count <= 0;
    }

    /** The item; the empty stack's item is no real item. */
    public class_1792 method_7909() {
        return item;
    }

    public boolean method_31574(class_1792 other) {
        return item == other;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** Takes the amount off the count (used by the stand-ins when an item is used up). */
    void shrink(int amount) {
        if (this != field_8037) {
            count -= amount;
        }
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** Sets a component; returns its previous value. The empty stack keeps none. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) {
            return null;
        }
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    @Override
    public String toString() {
        return method_7960() ? "empty stack" : count + " x " + item + " " + components;
    }
}
