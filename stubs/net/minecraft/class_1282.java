// Stand-in for the game's damage source: only what the mod names.
package net.minecraft;

public class class_1282 {
    private final class_1297 attacker;

    /** A source of damage, with the entity that caused it (or null). */
    public class_1282(class_1297 attacker) {
        this.attacker = attacker;
    }

    public class_1297 attacker() {
        return attacker;
    }
}
