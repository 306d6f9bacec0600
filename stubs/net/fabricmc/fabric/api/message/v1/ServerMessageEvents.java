// Stand-in for Fabric API's server message events: only what the mod calls.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

public final class ServerMessageEvents {
    /** Fired after a player's chat message has been broadcast. */
    public static final Event<ChatMessage> CHAT_MESSAGE = new Event<>(listeners -> (message, sender, params) -> {
        for (ChatMessage listener : listeners) {
            listener.onChatMessage(message, sender, params);
        }
    });

    private ServerMessageEvents() {
    }

    @FunctionalInterface
    public interface ChatMessage {
        void onChatMessage(class_7471 message, class_3222 sender, class_2556.class_7602 params);
    }
}
