// Stand-in for the game's client play connection: the player list it shows; only what the mod calls.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_634 {
    /** The entry of the listed player with that id, or null: the client lists the players of its integrated server. */
    public class_640 method_2871(UUID id) {
        MinecraftServer server = class_310.method_1551().method_1576();
        class_3222 player = server == null ? null : server.method_3760().method_14602(id);
        return player == null ? null : new class_640(player.method_7334());
    }
}
