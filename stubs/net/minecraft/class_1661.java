// Stand-in for the game's player inventory: 36 main slots (0-8 the hotbar), 4 armour slots, the off hand.
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
    public static final int MAIN_SIZE = 36;

    /** The selected hotbar slot. */
    public int field_7545;
    private final class_1799[] slots = new class_1799[MAIN_SIZE + 5];

    public class_1661() {
        Arrays.fill(slots, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return slots.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }

    /** Puts the stack into the first empty main slot; false when there is none. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        for (int i = 0; i < MAIN_SIZE; i++) {
            if (slots[i].method_7960()) {
                slots[i] = stack;
                return true;
            }
        }
        return false;
    }
}
