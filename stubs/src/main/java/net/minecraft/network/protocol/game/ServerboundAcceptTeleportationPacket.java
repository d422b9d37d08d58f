// Stand-in for Minecraft's ServerboundAcceptTeleportationPacket (not served by any registry): the
// client's acceptance of a teleport, by its id.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundAcceptTeleportationPacket(int id, double x, double y, double z, float yRot, float xRot)
        implements Packet<Object> {
    public int getId() {
        return id;
    }
}
