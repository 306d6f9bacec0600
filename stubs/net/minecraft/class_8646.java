// Stand-in for the game's scoreboard display slot: the slots the mod names.
package net.minecraft;

public enum class_8646 {
    /** The player list. */
    field_45156
}
