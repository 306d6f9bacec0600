// Stand-in for the game's default player skins: only what the mod calls.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final class_8685 DEFAULT = new class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"), null, null, null, "wide", true);

    private class_1068() {
    }

    /** The default skin of the player with that id (the stand-in has one). */
    public static class_8685 method_4648(UUID id) {
        return DEFAULT;
    }
}
