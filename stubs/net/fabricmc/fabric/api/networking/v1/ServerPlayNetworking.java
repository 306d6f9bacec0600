// Stand-in for Fabric API's server networking: sends payloads to the client in this process and holds the server's receivers.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Registers the server's handler of one client-to-server payload type; false if the type already has one. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().has(type)) {
            throw new IllegalArgumentException("Payload type " + type + " has no client-to-server codec registered");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Encodes the payload with its server-to-client codec and decodes it again; the copy reaches the
     * client's receiver only if the client in this process is connected as that player.
     */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 copy = PayloadTypeRegistry.playS2C().transfer(payload);
        if (player == ClientPlayNetworking.connectedPlayer()) {
            ClientPlayNetworking.deliver(copy);
        }
    }

    /** Host side: whether the server has a receiver for the type (what the client may send). */
    public static boolean hasReceiver(class_8710.class_9154<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** Host side: hands a decoded client-to-server payload from the player to its receiver, if any. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void deliver(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, new Context(player));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a server receiver knows: the player whose client sent the payload. */
    public record Context(class_3222 player) {
    }
}
