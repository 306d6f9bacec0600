// Stand-in for the game's look control of a mob: it records what the mob looks at; only what the mod calls.
package net.minecraft;

public class class_1333 {
    private class_1297 target;

    /** Turns the mob toward the entity (the turn-speed limits don't matter here). */
    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        this.target = entity;
    }

    /** The entity the mob was last told to look at, or null. */
    public class_1297 target() {
        return target;
    }
}
