// Stand-in for Minecraft's PlayerList (not served by any registry): joining, leaving and
// respawning players, with the events NeoForge posts for each.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jspecify.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Minecraft takes the spawn from the level; this stub keeps its own, starting at the centre of
     * block 0, 0, 0.
     */
    private Vec3 spawn = new Vec3(0.5, 0.0, 0.5);

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().name().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /** Where new and respawned players appear: the feet position. */
    public Vec3 getSpawn() {
        return spawn;
    }

    public void setSpawn(Vec3 spawn) {
        this.spawn = spawn;
    }

    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        new ServerGamePacketListenerImpl(server, connection, player, cookie);
        ServerLevel level = player.level();
        players.add(player);
        level.addFreshEntity(player);
        player.connection.teleport(new PositionMoveRotation(spawn, Vec3.ZERO, player.getYRot(), player.getXRot()),
                Set.of());
        server.getCommands().sendCommands(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /**
     * Removes {@code player} for {@code reason} and replaces it by a new one: after a death unless
     * {@code keepAllPlayerData}, which is the return from the End. The new player keeps the old
     * one's id and appears at the spawn.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(player);
        player.remove(reason);
        ServerLevel level = player.level();
        // The new player stays in the old one's level; Minecraft picks the player's own respawn
        // point and its level.
        ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile(), player.clientInformation());
        respawned.setId(player.getId());
        respawned.connection = player.connection;
        respawned.connection.player = respawned;
        respawned.restoreFrom(player, keepAllPlayerData);
        respawned.setGameMode(player.gameMode.getGameModeForPlayer());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, !keepAllPlayerData));
        respawned.connection.send(new ClientboundRespawnPacket((byte) (keepAllPlayerData ? 1 : 0)));
        respawned.connection.teleport(new PositionMoveRotation(spawn, Vec3.ZERO, respawned.getYRot(),
                respawned.getXRot()), Set.of(Relative.Y_ROT, Relative.X_ROT));
        players.add(respawned);
        level.addFreshEntity(respawned);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, keepAllPlayerData));
        return respawned;
    }
}
