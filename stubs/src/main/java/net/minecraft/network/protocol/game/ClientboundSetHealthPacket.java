// Stand-in for Minecraft's ClientboundSetHealthPacket (not served by any registry): a player's
// health, sent to its client whenever it changes.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetHealthPacket(float health) implements Packet<Object> {
}
