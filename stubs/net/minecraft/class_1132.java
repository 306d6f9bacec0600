// Stand-in for the game's integrated (single-player) server: its game mode and LAN publishing; only what the mod calls.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    private final class_5219 properties = new class_5219();
    private int lanPort = -1;

    /** The game mode the world was made in. */
    public class_1934 method_3790() {
        return class_1934.field_9215;
    }

    public class_5219 method_27728() {
        return properties;
    }

    /** Whether the world is open to LAN. */
    public boolean method_3860() {
        return lanPort >= 0;
    }

    /** Opens the world to LAN on the port (the stand-in opens no socket); true when it is open. */
    public boolean method_3763(class_1934 gameMode, boolean allowCommands, int port) {
        lanPort = port;
        return true;
    }

    /** Host side: the LAN port, or -1 while not published. */
    public int lanPort() {
        return lanPort;
    }
}
