// Stand-in for the game's scoreboard: the objective shown in each display slot; only what the mod calls.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_269 {
    private final Map<class_8646, class_266> displayed = new EnumMap<>(class_8646.class);

    /** The objective shown in the slot, or null. */
    public class_266 method_1189(class_8646 slot) {
        return displayed.get(slot);
    }
}
