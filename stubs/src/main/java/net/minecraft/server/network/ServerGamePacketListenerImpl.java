// Stand-in for Minecraft's ServerGamePacketListenerImpl (not served by any registry): the server's
// side of a player's connection: sending packets, teleports awaited until the client accepts them,
// and the plain handling of the client's moves that the mod's mixins hook, written from what those
// mixins name.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.network.protocol.game.ServerboundClientTickEndPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final Connection connection;
    public ServerPlayer player;
    private @Nullable Vec3 awaitingPositionFromClient;
    private int awaitingTeleport;
    private int awaitingTeleportTime;
    private int tickCount;
    private boolean clientLoaded;
    private boolean clientIsFloating;
    private double lastGoodX;
    private double lastGoodY;
    private double lastGoodZ;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
                                        CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** Whether the client said it understands payloads of {@code type}. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return connection.payloadChannels().contains(type.id());
    }

    public void markClientLoaded() {
        clientLoaded = true;
    }

    public boolean clientIsFloating() {
        return clientIsFloating;
    }

    public void tick() {
        tickCount++;
        if (awaitingPositionFromClient != null && tickCount - awaitingTeleportTime > 20) {
            awaitingTeleportTime = tickCount;
            teleport(new PositionMoveRotation(awaitingPositionFromClient, Vec3.ZERO, player.getYRot(),
                    player.getXRot()), Set.of());
        }
    }

    // ---- teleports --------------------------------------------------------------------------

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        teleport(new PositionMoveRotation(new Vec3(x, y, z), Vec3.ZERO, yRot, xRot), Set.of());
    }

    /** Places the player and tells the client, whose moves are ignored until it accepts. */
    public void teleport(PositionMoveRotation change, Set<Relative> relatives) {
        awaitingTeleportTime = tickCount;
        if (++awaitingTeleport == Integer.MAX_VALUE) {
            awaitingTeleport = 0;
        }
        player.teleportSetPosition(change, relatives);
        awaitingPositionFromClient = player.position();
        lastGoodX = player.getX();
        lastGoodY = player.getY();
        lastGoodZ = player.getZ();
        send(ClientboundPlayerPositionPacket.of(awaitingTeleport, change, relatives));
    }

    public void handleAcceptTeleportPacket(ServerboundAcceptTeleportationPacket packet) {
        if (packet.getId() == awaitingTeleport && awaitingPositionFromClient != null) {
            player.snapTo(awaitingPositionFromClient.x, awaitingPositionFromClient.y, awaitingPositionFromClient.z,
                    player.getYRot(), player.getXRot());
            lastGoodX = awaitingPositionFromClient.x;
            lastGoodY = awaitingPositionFromClient.y;
            lastGoodZ = awaitingPositionFromClient.z;
            awaitingPositionFromClient = null;
        }
    }

    /**
     * The packet is ignored here; Minecraft acts on this end-of-tick packet.
     */
    public void handleClientTickEnd(ServerboundClientTickEndPacket packet) {
    }

    // ---- moves ------------------------------------------------------------------------------

    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        if (awaitingPositionFromClient != null || !clientLoaded && !packet.hasPosition()) {
            return;
        }
        handlePlayerPositionChange(packet);
    }

    /**
     * Moves the server's body as the client says: the step is checked by moving the body along it,
     * and a body that ends up too far from where the client is, or inside a block, is sent back.
     */
    private void handlePlayerPositionChange(ServerboundMovePlayerPacket packet) {
        double targetX = packet.getX(player.getX());
        double targetY = packet.getY(player.getY());
        double targetZ = packet.getZ(player.getZ());
        float targetYRot = Mth.wrapDegrees(packet.getYRot(player.getYRot()));
        float targetXRot = Mth.wrapDegrees(packet.getXRot(player.getXRot()));
        double startX = player.getX();
        double startY = player.getY();
        double startZ = player.getZ();
        double xDist = targetX - lastGoodX;
        double yDist = targetY - lastGoodY;
        double zDist = targetZ - lastGoodZ;
        double movedDist = xDist * xDist + yDist * yDist + zDist * zDist;
        // The limit here is a fixed 10 blocks from the last good position; Minecraft also allows
        // for the player's speed, elytra flight and the number of move packets received.
        if (movedDist > 100.0) {
            teleport(startX, startY, startZ, targetYRot, targetXRot);
            return;
        }
        AABB oldBox = player.getBoundingBox();
        xDist = targetX - startX;
        yDist = targetY - startY;
        zDist = targetZ - startZ;
        boolean movedUpwards = yDist > 0.0;
        if (player.onGround() && !packet.isOnGround() && movedUpwards) {
            player.jumpFromGround();
        }
        player.checkingClientMove = true;
        player.move(MoverType.PLAYER, new Vec3(xDist, yDist, zDist));
        player.checkingClientMove = false;
        double oyDist = yDist;
        xDist = targetX - player.getX();
        yDist = targetY - player.getY();
        zDist = targetZ - player.getZ();
        movedDist = xDist * xDist + zDist * zDist;
        boolean movedWrongly = movedDist > 0.0625 && !player.isSleeping() && !player.isCreative();
        player.absSnapTo(targetX, targetY, targetZ, targetYRot, targetXRot);
        if (!player.noPhysics && !player.isSleeping()
                && movedWrongly && player.level().noCollision(player, oldBox)) {
            teleport(startX, startY, startZ, targetYRot, targetXRot);
            return;
        }
        // Only current flight is ruled out here; Minecraft also rules out spectators, players
        // allowed to fly, levitation, elytra flight and servers that allow flight.
        clientIsFloating = oyDist >= -0.03125 && !player.getAbilities().flying && noBlocksAround(player);
        player.setOnGroundWithMovement(packet.isOnGround(), packet.horizontalCollision(),
                new Vec3(player.getX() - startX, player.getY() - startY, player.getZ() - startZ));
        player.doCheckFallDamage(player.getX() - startX, player.getY() - startY, player.getZ() - startZ,
                packet.isOnGround());
        player.checkMovementStatistics(player.getX() - startX, player.getY() - startY, player.getZ() - startZ);
        lastGoodX = player.getX();
        lastGoodY = player.getY();
        lastGoodZ = player.getZ();
    }

    /** Whether no block lies around the body or just under its feet. */
    private boolean noBlocksAround(Entity entity) {
        AABB probe = entity.getBoundingBox().inflate(0.0625).expandTowards(0.0, -0.55, 0.0);
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(probe.minX), Mth.floor(probe.minY), Mth.floor(probe.minZ),
                Mth.floor(probe.maxX), Mth.floor(probe.maxY), Mth.floor(probe.maxZ))) {
            if (!entity.level().getBlockState(pos).isAir()) {
                return false;
            }
        }
        return true;
    }

    public MinecraftServer server() {
        return server;
    }
}
