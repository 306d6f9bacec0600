// Stand-in for the game's equipment slot: the hands and the four armour slots.
package net.minecraft;

public enum class_1304 {
    /** Main hand. */
    field_6173,
    /** Off hand. */
    field_6171,
    /** Feet. */
    field_6166,
    /** Legs. */
    field_6172,
    /** Chest. */
    field_6174,
    /** Head. */
    field_6169
}
