// Stand-in for the game's key binding: whether its key is held; only what the mod calls.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();
    private boolean pressed;

    public class_304() {
        ALL.add(this);
    }

    /** Releases every key binding. */
    public static void method_1437() {
        for (class_304 binding : ALL) {
            binding.pressed = false;
        }
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean method_1434() {
        return pressed;
    }
}
