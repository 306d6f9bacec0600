// Stand-in for Fabric API's client networking: the one client of this process, its receivers and its sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static final List<Consumer<class_8710>> DELIVERY_LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile class_3222 connectedPlayer;

    private ClientPlayNetworking() {
    }

    /** Registers the client's handler of one server-to-client payload type; false if the type already has one. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().has(type)) {
            throw new IllegalArgumentException("Payload type " + type + " has no server-to-client codec registered");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** True while connected to a server that has a receiver for the type. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return connectedPlayer != null && ServerPlayNetworking.hasReceiver(type);
    }

    /** Encodes the payload with its client-to-server codec, decodes it again and hands the copy to the server's receiver. */
    public static void send(class_8710 payload) {
        class_3222 player = connectedPlayer;
        if (player == null) {
            throw new IllegalStateException("Cannot send packets when not in game");
        }
        ServerPlayNetworking.deliver(player, PayloadTypeRegistry.playC2S().transfer(payload));
    }

    /** Host side: connects the client to the server as this player (null disconnects it). */
    public static void connect(class_3222 player) {
        connectedPlayer = player;
    }

    /** Host side: the server player the client is connected as, or null. */
    public static class_3222 connectedPlayer() {
        return connectedPlayer;
    }

    /** Host side: listener told of every payload delivered to the client, whether or not a receiver handles it. */
    public static void addDeliveryListener(Consumer<class_8710> listener) {
        DELIVERY_LISTENERS.add(listener);
    }

    /** Host side: hands a decoded server-to-client payload to the listeners and to its receiver, if any. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void deliver(T payload) {
        for (Consumer<class_8710> listener : DELIVERY_LISTENERS) {
            listener.accept(payload);
        }
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, new Context());
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a client receiver is handed; the mod's receivers read nothing from it. */
    public static final class Context {
    }
}
