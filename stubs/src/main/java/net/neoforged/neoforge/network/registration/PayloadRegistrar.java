// Stand-in for NeoForge's PayloadRegistrar (not served by any registry): records the payload types
// a mod declared, with their codecs.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class PayloadRegistrar {
    private static final Map<Identifier, Registration<?>> CLIENTBOUND = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super ByteBuf, T> codec) {
        CLIENTBOUND.put(type.id(), new Registration<>(type, codec, version));
        return this;
    }

    /** The payload types declared to go to clients, by id. */
    public static Map<Identifier, Registration<?>> clientbound() {
        return CLIENTBOUND;
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                              StreamCodec<? super ByteBuf, T> codec, String version) {
    }
}
