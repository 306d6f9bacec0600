// Stand-in for the game's structure placement settings: only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only rotation, mirror, entity flag and processors; the game's settings hold more.
 */
public class class_3492 {
    class_2470 rotation = class_2470.field_11467;
    class_2415 mirror = class_2415.field_11302;
    boolean ignoreEntities;
    final List<class_3793> processors = new ArrayList<>();

    public class_3492 method_15123(class_2470 rotation) {
        this.rotation = rotation;
        return this;
    }

    public class_3492 method_15125(class_2415 mirror) {
        this.mirror = mirror;
        return this;
    }

    public class_3492 method_15133(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public class_3492 method_16184(class_3793 processor) {
        processors.add(processor);
        return this;
    }
}
