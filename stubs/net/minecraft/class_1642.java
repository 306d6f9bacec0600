// Stand-in for the game's zombie: only what the mod calls or overrides.
package net.minecraft;

public class class_1642 extends class_1314 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    /*
     * Zombie behaviour hooks the mod's zombies switch off (nothing in the stand-in calls them);
     * the stand-in's zombie has each one on.
     */
    protected boolean method_7216() {
        return true;
    }

    protected boolean method_7209() {
        return true;
    }

    protected void method_7218() {
    }

    public boolean method_7206() {
        return true;
    }
}
