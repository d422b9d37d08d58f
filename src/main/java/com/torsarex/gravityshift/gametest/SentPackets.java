package com.torsarex.gravityshift.gametest;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The packets the server sent a mock player, read from its connection's embedded channel. */
final class SentPackets {
    private SentPackets() {}

    /** The packets sent since the last drain, in wire order; reading them consumes them. */
    static List<Packet<?>> drain(ServerPlayer player) {
        EmbeddedChannel channel = (EmbeddedChannel) player.connection.getConnection().channel();
        List<Packet<?>> sent = new ArrayList<>();
        Object message;
        while ((message = channel.readOutbound()) != null) {
            if (message instanceof Packet<?> packet) {
                sent.add(packet);
            }
        }
        return sent;
    }

    /** The index of the first packet of {@code packetClass}, or -1. */
    static int indexOf(List<Packet<?>> packets, Class<?> packetClass) {
        for (int i = 0; i < packets.size(); i++) {
            if (packetClass.isInstance(packets.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The packets' class names, for failure messages. */
    static List<String> names(List<Packet<?>> packets) {
        return packets.stream().map(packet -> packet.getClass().getSimpleName()).toList();
    }
}
