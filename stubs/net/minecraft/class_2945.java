// Stand-in for the game's entity data tracker: values by key, in memory; only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private final Map<class_2940<?>, Object> values;

    private class_2945(Map<class_2940<?>, Object> values) {
        this.values = values;
    }

    /** A new key for a value of the entity class, of the handler's type. */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        return new class_2940<>(handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Data key not defined for this entity");
        }
        return (T) values.get(key);
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Data key not defined for this entity");
        }
        values.put(key, value);
    }

    /** Collects the keys an entity defines, with their starting values. */
    public static class class_9222 {
        private final Map<class_2940<?>, Object> values = new HashMap<>();

        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            values.put(key, value);
            return this;
        }

        public class_2945 build() {
            return new class_2945(values);
        }
    }
}
