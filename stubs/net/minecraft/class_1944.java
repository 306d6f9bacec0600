// Stand-in for the game's light type: sky light and block light.
package net.minecraft;

public enum class_1944 {
    /** Sky light. */
    field_9284,
    /** Block light. */
    field_9282
}
