// Stand-in for Minecraft's ClientboundCommandsPacket (not served by any registry): the command tree
// a player may use, as the names of its top-level commands.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;

public record ClientboundCommandsPacket(List<String> commands) implements Packet<Object> {
}
