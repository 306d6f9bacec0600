// Stand-in for the game's game mode: the modes the mod names.
package net.minecraft;

public enum class_1934 {
    /** Survival. */
    field_9215,
    /** Creative. */
    field_9220,
    /** Spectator. */
    field_9219
}
