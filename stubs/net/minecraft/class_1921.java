// Stand-in for the game's render layer: how a texture is drawn; only what the mod calls.
package net.minecraft;

public record class_1921(class_2960 texture) {
    /** The entity render layer for the texture. */
    public static class_1921 method_23578(class_2960 texture) {
        return new class_1921(texture);
    }
}
