// Stand-in for the game's zombie: only what the mod calls or overrides.
package net.minecraft;

public class class_1642 extends class_1314 {
    private boolean breaksDoors;

    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    /** The builder a zombie type's default attributes start from: empty, the mod sets every value it reads. */
    public static class_5132.class_5133 method_26940() {
        return new class_5132.class_5133();
    }

    /** Whether the zombie may break doors (the stand-in has no AI that reads it). */
    public void method_7217(boolean breaksDoors) {
        this.breaksDoors = breaksDoors;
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
