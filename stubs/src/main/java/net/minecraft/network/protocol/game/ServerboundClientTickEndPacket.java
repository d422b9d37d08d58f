// Stand-in for Minecraft's ServerboundClientTickEndPacket (not served by any registry): the end of a client tick.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public final class ServerboundClientTickEndPacket implements Packet<Object> {
    public static final ServerboundClientTickEndPacket INSTANCE = new ServerboundClientTickEndPacket();

    private ServerboundClientTickEndPacket() {
    }
}
