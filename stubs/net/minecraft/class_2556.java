// Stand-in for the game's chat message type: only what the mod names.
package net.minecraft;

public class class_2556 {
    /** How a chat message is decorated (its type and sender name); the mod never reads it. */
    public static class class_7602 {
    }
}
