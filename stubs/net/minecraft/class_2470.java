// Stand-in for the game's block rotation: the four quarter turns the mod names, in the order it picks them.
package net.minecraft;

public enum class_2470 {
    field_11467,
    field_11463,
    field_11464,
    field_11465;

    /** Turns an (x, z) offset by this many quarter turns. */
    int[] rotate(int x, int z) {
        return switch (ordinal()) {
            case 1 -> new int[] {-z, x};
            case 2 -> new int[] {-x, -z};
            case 3 -> new int[] {z, -x};
            default -> new int[] {x, z};
        };
    }
}
