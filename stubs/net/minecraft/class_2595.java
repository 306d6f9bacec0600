// Stand-in for the game's chest block entity: a container of 27 slots.
package net.minecraft;

public class class_2595 extends class_2586 implements class_1263 {
    private final class_1799[] slots = new class_1799[27];

    public class_2595(class_2338 pos, class_2680 state) {
        super(pos, state);
        java.util.Arrays.fill(slots, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return slots.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    /**
     * Stores the stack as given, unlike the game's chest, which first generates its loot and caps
     * the stack's count.
     */
    @Override
    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }
}
