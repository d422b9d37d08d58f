// Stand-in for Minecraft's ServerChunkCache (not served by any registry): here only the sending of
// packets to the players that see an entity.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Sends {@code packet} to every player in the level, the entity itself included when a player. */
    public void sendToTrackingPlayersAndSelf(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : level.players()) {
            if (player.connection != null) {
                player.connection.send(packet);
            }
        }
    }
}
