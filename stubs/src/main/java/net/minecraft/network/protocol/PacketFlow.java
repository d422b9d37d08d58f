// Stand-in for Minecraft's PacketFlow (not served by any registry): which way packets travel.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
