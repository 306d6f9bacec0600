// Stand-in for the game's registry lookup: only the nested type the mod names.
package net.minecraft;

public interface class_7225 {
    /** The registries available while saved data is written or read. */
    interface class_7874 {
    }
}
