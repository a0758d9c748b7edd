// Stand-in for the Fabric API's ClientPlayNetworking: payloads are encoded with the codec registered for
// their id and reported as sent; a server message is decoded with the S2C codec and handed to the receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface Context { class_310 client(); }

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> id) {
        class_310 client = class_310.method_1551();
        // Fabric answers from the channels the connected server declared, but this stub reads the
        // channelOpen flag instead.
        return client != null && client.field_1724 != null && client.channelOpen && PayloadTypeRegistry.playC2S().codec(id) != null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void send(T payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) throw new IllegalStateException("Cannot send packets when not in game!");
        class_9139<class_2540, T> codec = PayloadTypeRegistry.playC2S().codec((class_8710.class_9154<T>) payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered for sending");
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        // Fabric sends the payload to the server, but this stub only reports the encoded bytes as
        // hex.
        class_310.report("c2s " + HexFormat.of().formatHex(buf.readable()));
    }

    /** One message from the server on the channel with that id. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_8710.class_9154<T> id, byte[] bytes) {
        class_9139<class_2540, T> codec = PayloadTypeRegistry.playS2C().codec(id);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(id);
        if (codec == null || handler == null) throw new IllegalStateException("no receiver for " + id);
        class_310 client = class_310.method_1551();
        handler.receive(codec.decode(new class_2540(bytes)), () -> client);
    }
}
