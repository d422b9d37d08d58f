/*
 * Carries one edge roll from the server to the client: a world point on the edge plus the old and
 * new gravity. The codec writes the three fields in record order and rebuilds the record through
 * its canonical constructor.
 */
package com.torsarex.gravityshift.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Direction;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Server -> client: rolls the local player over an edge from one gravity to another.
 *
 * @param edgePoint a world point on the rotation edge
 */
public record MagnetWrapPayload(Vec3 edgePoint, Direction from, Direction to) implements CustomPacketPayload {

    /**
     * Both sides must register this same namespace and path for the payload to be matched.
     */
    public static final Type<MagnetWrapPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("gravityshift", "magnet_wrap"));

    /**
     * Field order here is the wire order; reordering it breaks decoding against a peer that still
     * uses the old order.
     */
    public static final StreamCodec<ByteBuf, MagnetWrapPayload> STREAM_CODEC = StreamCodec.composite(
            Vec3.STREAM_CODEC, MagnetWrapPayload::edgePoint,
            Direction.STREAM_CODEC, MagnetWrapPayload::from,
            Direction.STREAM_CODEC, MagnetWrapPayload::to,
            MagnetWrapPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registers the payload under version string "1" for the server-to-client direction only,
        // with no handler passed in this call.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC);
    }
}
