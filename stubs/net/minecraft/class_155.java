// Stand-in for the game's shared constants: the game version the mod shows.
package net.minecraft;

public final class class_155 {
    private static final Version VERSION = new Version("1.21.1");

    private class_155() {
    }

    public static Version method_16673() {
        return VERSION;
    }

    /** The game's version. */
    public record Version(String method_48019) {
    }
}
