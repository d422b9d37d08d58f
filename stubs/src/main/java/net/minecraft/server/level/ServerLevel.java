// Stand-in for Minecraft's ServerLevel (not served by any registry): a level on a server, with its
// players, the chunk cache that sends packets to them, and the tick of its other entities.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    /** Ticks the level's entities but for the players, which the server ticks itself, and passengers. */
    public void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof ServerPlayer) && !entity.isRemoved() && !entity.isPassenger()) {
                entity.tick();
            }
        }
    }

    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }
}
