// Stand-in for Minecraft's ClientboundPlayerPositionPacket (not served by any registry): a teleport
// of the client's player, which the client must accept by its id.
package net.minecraft.network.protocol.game;

import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

public record ClientboundPlayerPositionPacket(int id, PositionMoveRotation change, Set<Relative> relatives)
        implements Packet<Object> {
    public static ClientboundPlayerPositionPacket of(int id, PositionMoveRotation change, Set<Relative> relatives) {
        return new ClientboundPlayerPositionPacket(id, change, relatives);
    }
}
