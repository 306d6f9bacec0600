// Stand-in for the game's spawn group of entity types: only what the mod calls.
package net.minecraft;

public enum class_1311 {
    /** Hostile monsters. */
    field_6302
}
