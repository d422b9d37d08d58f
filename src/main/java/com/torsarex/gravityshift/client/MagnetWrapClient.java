package com.torsarex.gravityshift.client;

import com.torsarex.gravityshift.network.MagnetWrapPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client handler for magnet-wrap S2C payloads: announces the coming edge roll to the
 * player's {@link GravityRotationAnimation#expectRoll}.
 */
public final class MagnetWrapClient {
    private MagnetWrapClient() {}

    public static void handle(MagnetWrapPayload payload, IPayloadContext context) {
        // The player's position on arrival becomes oldFeet. It is read before sample sees the
        // gravity change, and the roll later turns these feet about the edge.
        if (context.player() instanceof GravityAnimatedPlayer animated) {
            animated.gravityshift$getGravityAnimation()
                    .expectRoll(payload.edgePoint(), payload.from(), payload.to(),
                            context.player().position());
        }
    }
}
