// Stand-in for the game's server play connection of one player: only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public class_3222 field_14140;

    private class_2561 disconnectReason;
    private final List<class_2596> sent = new ArrayList<>();

    /** The player's connection; the player keeps it as its field_13987. */
    public class_3244(class_3222 player) {
        this.field_14140 = player;
        player.field_13987 = this;
    }

    /**
     * Closes the connection with the reason. As in the game, the player leaves on the server's next
     * tick: the disconnect event fires and the player leaves the player list and its level.
     */
    public void method_52396(class_2561 reason) {
        if (disconnectReason != null) {
            return;
        }
        disconnectReason = reason;
        MinecraftServer server = field_14140.field_13995;
        server.execute(() -> {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onDisconnect(this, server);
            server.method_3760().remove(field_14140);
            field_14140.method_51469().removeEntity(field_14140);
        });
    }

    /** Why the connection was closed, or null while it is open. */
    public class_2561 disconnectReason() {
        return disconnectReason;
    }

    /** Sends the packet to the player's client; the stand-in records it. */
    public void method_14364(class_2596 packet) {
        sent.add(packet);
    }

    /** Every packet sent so far, oldest first. */
    public List<class_2596> sent() {
        return Collections.unmodifiableList(sent);
    }

    /** Sends the player's position to its client again; the stand-in has no client copy to correct. */
    public void method_14372() {
    }
}
