// Stand-in for the game's lightning bolt: only what the mod calls.
package net.minecraft;

public class class_1538 extends class_1297 {
    private class_3222 channeler;

    public class_1538(class_1299<? extends class_1538> type, class_1937 world) {
        super(type, world);
    }

    /** The player whose trident called the bolt (the stand-in records it). */
    public void method_6961(class_3222 channeler) {
        this.channeler = channeler;
    }

    public class_3222 channeler() {
        return channeler;
    }

    /** A bolt lasts one second, then leaves the level. */
    @Override
    public void baseTick() {
        super.baseTick();
        if (field_6012 >= 20) {
            method_31472();
        }
    }
}
