// Stand-in for the game's half of a two-block-tall block (a door): the half the mod names.
package net.minecraft;

public enum class_2756 {
    /** The lower half: its partner is the block above. */
    field_12607
}
