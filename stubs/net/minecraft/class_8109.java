// Stand-in for the game's damage sources of a level: only what the mod calls.
package net.minecraft;

public class class_8109 {
    /** Damage from a mob's attack. */
    public class_1282 method_48812(class_1309 attacker) {
        return new class_1282(attacker);
    }
}
