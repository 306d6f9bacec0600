// Stand-in for the game's path navigation of a mob: it records where the mob is sent; only what the mod calls.
package net.minecraft;

public class class_1408 {
    private class_1297 target;
    private double speed;

    /** Sends the mob toward the entity at the speed; the stand-in records it. */
    public boolean method_6335(class_1297 entity, double speed) {
        this.target = entity;
        this.speed = speed;
        return true;
    }

    /** Stops the current path. */
    public void method_6340() {
        this.target = null;
        this.speed = 0.0;
    }

    /** The entity the mob is walking to, or null. */
    public class_1297 target() {
        return target;
    }

    public double speed() {
        return speed;
    }
}
