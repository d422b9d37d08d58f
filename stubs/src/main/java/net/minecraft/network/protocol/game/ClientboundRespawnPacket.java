// Stand-in for Minecraft's ClientboundRespawnPacket (not served by any registry): tells a client its
// player was recreated.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRespawnPacket(byte dataToKeep) implements Packet<Object> {
}
