// Stand-in for the game's default attribute container: only what the mod calls.
package net.minecraft;

public class class_5132 {
    /** Builder of an entity type's default attributes. */
    public static class class_5133 {
    }
}
