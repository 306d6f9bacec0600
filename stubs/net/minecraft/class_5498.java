// Stand-in for the game's camera perspective: the perspectives the mod names.
package net.minecraft;

public enum class_5498 {
    /** First person. */
    field_26664
}
