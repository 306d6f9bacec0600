// Stand-in for Fabric API's payload type registry: records the stream codec of each payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    /**
     * Fabric API also offers configuration-phase registries (configurationS2C and
     * configurationC2S), which this stub leaves out.
     */
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>();

    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Packet type " + type + " is already registered");
        }
    }

    /** Writes the payload with its type's codec into a fresh buffer and reads a copy back, as a connection would. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T transfer(T payload) {
        // Fabric API's registry has no transfer or has method; in the game, the connection itself
        // encodes and decodes each payload.
        class_9139<class_9129, T> codec = (class_9139<class_9129, T>) codecs.get(payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479() + " is not registered for this direction");
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.method_56479() + " left " + buf.readableBytes() + " bytes unread");
        }
        return copy;
    }

    public boolean has(class_8710.class_9154<?> type) {
        return codecs.containsKey(type);
    }
}
