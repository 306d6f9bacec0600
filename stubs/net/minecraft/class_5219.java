// Stand-in for the game's world save properties: only what the mod calls.
package net.minecraft;

public class class_5219 {
    /** Whether cheats (commands) are allowed in the world. */
    public boolean method_194() {
        return true;
    }
}
