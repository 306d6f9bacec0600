// Stand-in for the game's block mirror: only what the mod names.
package net.minecraft;

public enum class_2415 {
    field_11302
}
