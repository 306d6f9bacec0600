// Stand-in for the game's network utilities: only what the mod calls.
package net.minecraft;

import java.io.IOException;
import java.net.ServerSocket;

public final class class_3521 {
    private class_3521() {
    }

    /** A free local port, or 25564 when none can be found. */
    public static int method_15302() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return 25564;
        }
    }
}
