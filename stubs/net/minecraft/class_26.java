// Stand-in for the game's saved-data storage of a level: get-or-create by name, kept in memory.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> factory, String name) {
        return (T) loaded.computeIfAbsent(name, k -> factory.constructor().get());
    }
}
