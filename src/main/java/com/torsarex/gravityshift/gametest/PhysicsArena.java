package com.torsarex.gravityshift.gametest;

import com.mojang.authlib.GameProfile;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.network.protocol.game.ServerboundClientTickEndPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Plumbing shared by the physics game tests:
 * <ul>
 * <li>the shared arena geometry and wall/centre/standing-box constants;</li>
 * <li>the <b>scripted-mover</b> body loop + explicit cleanup that runs however the
 * body ends; and</li>
 * <li>the <b>mocked client</b> ({@link MockClient}) for tests that drive the vanilla
 * packet handlers (accept-teleport, position packets, ticks).</li>
 * </ul>
 *
 * <h3>The arena</h3>
 * The {@code gravityshift:physics_arena} structure, spanning {@code 0..16}. All distances
 * below are arena-relative, so a test body is origin-independent.
 */
final class PhysicsArena {

    // ---- the arena's interior solid faces (arena-relative). Walls sit at 0 and 16 ----
    static final double LOW_FACE = 1.0;
    static final double HIGH_FACE = 16.0;

    // ---- the arena's centre and the standing player box used to place players around it ----
    static final Vec3 CENTRE = new Vec3(8.5, 8.5, 8.5);
    static final EntityDimensions STANDING = EntityDimensions.scalable(0.6f, 1.8f);

    private PhysicsArena() {
    }

    // -------------------------------------------------------------------------------------
    // Arena geometry
    // -------------------------------------------------------------------------------------

    static void assertArenaLoaded(GameTestHelper helper) {
        // The eight corners, two interior wall cells and two air cells confirm that the structure
        // was placed before any geometry is trusted.
        for (int x : new int[]{0, 16})
            for (int y : new int[]{0, 16})
                for (int z : new int[]{0, 16})
                    helper.assertBlockPresent(Blocks.STONE, new BlockPos(x, y, z));
        helper.assertBlockPresent(Blocks.STONE, new BlockPos(16, 8, 8));
        helper.assertBlockPresent(Blocks.STONE, new BlockPos(8, 16, 8));
        helper.assertBlockPresent(Blocks.AIR, new BlockPos(8, 8, 8));
        helper.assertBlockPresent(Blocks.AIR, new BlockPos(15, 15, 15));
    }

    /**
     * The absolute coordinate of the interior face of the arena wall lying in direction
     * {@code wallDirection}.
     */
    static double wallFace(GameTestHelper helper, Direction wallDirection) {
        double arenaLocal = wallDirection.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? HIGH_FACE : LOW_FACE;
        // The arena's relative origin is converted once and the face offset added on the wall's
        // axis, so an east wall lands at originX + 16 and a west wall at originX + 1.
        return helper.absoluteVec(net.minecraft.world.phys.Vec3.ZERO).get(wallDirection.getAxis()) + arenaLocal;
    }

    /** The player's bbox face on the GRAVITY-SIDE of {@code bbox}. */
    static double gravitySideFace(AABB bbox, Direction gravity) {
        return gravity.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? bbox.max(gravity.getAxis())
                : bbox.min(gravity.getAxis());
    }

    /** The feet position whose box is centred at {@code absoluteCentre} under {@code gravity}. */
    static Vec3 feetForCentre(Vec3 absoluteCentre, Direction gravity) {
        // The standing box built at the origin under this gravity has a centre that is the
        // feet-to-centre offset, so subtracting it places the box's centre rather than its feet at
        // the target.
        Vec3 centreOfStandingBoxUnderGravity = RotationUtil.makeBoxFromDimensions(STANDING, gravity, Vec3.ZERO)
                .getCenter();
        return absoluteCentre.subtract(centreOfStandingBoxUnderGravity);
    }

    /** Signed coordinate of world-space {@code world} along {@code gravity}'s player-space +Y. */
    static double alongUp(Vec3 world, Direction gravity) {
        return RotationUtil.vecWorldToPlayer(world, gravity).y;
    }

    // -------------------------------------------------------------------------------------
    // The scripted-mover loop + cleanup
    // -------------------------------------------------------------------------------------

    /**
     * One scripted-physics test tick. Returns {@code true} once the assertion has been made
     * and the test should stop. Throwing fails the test (and still runs the cleanup).
     */
    interface Body {
        boolean tick(int elapsed);
    }

    /**
     * Register {@code body} to run on every test tick until it finishes or throws, running
     * {@code cleanup} exactly once in either case.
     */
    static void drive(GameTestHelper helper, Runnable cleanup, Body body) {
        // One-element arrays act as mutable counters the tick lambda can capture and update across
        // ticks.
        int[] elapsed = {0};
        boolean[] finished = {false};
        helper.onEachTick(() -> {
            // onEachTick keeps calling the lambda after success or failure is recorded, so this
            // latch stops the body from running again and the cleanup from running twice.
            if (finished[0]) {
                return;
            }
            boolean done;
            try {
                // The first call sees elapsed 0, and the counter advances even when the body
                // throws.
                done = body.tick(elapsed[0]++);
            } catch (RuntimeException | Error e) {
                // The latch is set before the cleanup runs, so a cleanup that itself throws still
                // leaves the body stopped.
                finished[0] = true;
                cleanup.run();
                // Rethrowing after cleanup lets the framework record the original failure.
                throw e;
            }
            if (done) {
                finished[0] = true;
                cleanup.run();
                helper.succeed();
            }
        });
    }

    /**
     * Runs one movement step for a server-scripted player: applies its movement-speed attribute
     * and calls {@link ServerPlayer#travel} with {@code input}.
     */
    static void simulateTick(ServerPlayer player, Vec3 input) {
        // The attribute value is written into the speed field that travel uses for input, so a
        // scripted player moves at the same rate a connected one would.
        player.setSpeed((float) player.getAttributeValue(Attributes.MOVEMENT_SPEED));
        player.travel(input);
    }

    /**
     * Moves the player so its box under its current gravity is centred at
     * {@code absoluteCentre}, stops it, resets its gravity to DOWN via
     * {@link GravityApi#setGravityDirection} if needed, and marks it airborne.
     */
    static void reseatUnderDown(ServerPlayer player, Vec3 absoluteCentre) {
        Direction oldGravity = GravityApi.getGravityDirection(player);
        // Feet are computed under the current gravity because the teleport happens before the
        // switch to DOWN.
        Vec3 feet = feetForCentre(absoluteCentre, oldGravity);
        player.teleportTo(feet.x, feet.y, feet.z);
        // Velocity is cleared before and after the gravity change, so nothing carried from the old
        // orientation, or set while it changes, survives into the first DOWN tick.
        player.setDeltaMovement(Vec3.ZERO);
        if (oldGravity != Direction.DOWN) {
            GravityApi.setGravityDirection(player, Direction.DOWN);
        }
        player.setDeltaMovement(Vec3.ZERO);
        // The player is marked airborne so the next tick starts with a fall rather than a grounded
        // state left from before the reseat.
        player.setOnGround(false);
    }

    /**
     * A mocked vanilla client: one server-side {@link ServerPlayer} joined through the server's
     * player list, with the connection's outbound packets captured in an
     * {@link EmbeddedChannel} and its inbound packets fed directly to the player's
     * {@code connection.handle*} methods.
     */
    static final class MockClient {

        final ServerPlayer player;
        private final EmbeddedChannel channel;
        private final List<ClientboundPlayerPositionPacket> positionPackets = new ArrayList<>();

        private MockClient(ServerPlayer player, EmbeddedChannel channel) {
            this.player = player;
            this.channel = channel;
        }

        /** Joins a mocked client in {@code mode} and teleports it to arena-relative {@code relativeFeet}. */
        static MockClient join(GameTestHelper helper, GameType mode, Vec3 relativeFeet) {
            return join(helper, mode, relativeFeet, "gs-physics-mock");
        }

        /** As {@link #join(GameTestHelper, GameType, Vec3)} but with a caller-chosen username. */
        static MockClient join(GameTestHelper helper, GameType mode, Vec3 relativeFeet, String name) {
            GameProfile profile = new GameProfile(UUID.randomUUID(), name);
            CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
            ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                    cookie.gameProfile(), cookie.clientInformation());
            // Serverbound is the direction of packets this connection receives, as on a real
            // server; outbound packets go into the embedded channel instead of onto a socket.
            Connection connection = new Connection(PacketFlow.SERVERBOUND);
            EmbeddedChannel channel = new EmbeddedChannel(connection);
            // Joining through the player list gives the player a real game listener, which every
            // handle* call below depends on.
            helper.getLevel().getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
            // The game mode and position are set after the join, so the values the join itself
            // applies are overwritten.
            player.setGameMode(mode);
            Vec3 absolute = helper.absoluteVec(relativeFeet);
            player.teleportTo(absolute.x, absolute.y, absolute.z);
            return new MockClient(player, channel);
        }

        /** Removes the player from the player list and releases the captured outbound packets. */
        void leave(GameTestHelper helper) {
            helper.getLevel().getServer().getPlayerList().remove(player);
            // Outbound messages that were never drained are released so their buffers do not
            // outlive the test.
            channel.releaseOutbound();
        }

        /** Position packets sent to the client since the last drain, in wire order. */
        List<ClientboundPlayerPositionPacket> drainPositionPackets() {
            List<ClientboundPlayerPositionPacket> fresh = new ArrayList<>();
            Object message;
            // Draining consumes every outbound message, and the ones that are not position packets
            // are discarded.
            while ((message = channel.readOutbound()) != null) {
                if (message instanceof ClientboundPlayerPositionPacket packet) {
                    fresh.add(packet);
                }
            }
            // The full history is kept so a later accept can find the newest teleport even if the
            // caller drained the packets already.
            positionPackets.addAll(fresh);
            return fresh;
        }

        /**
         * Accepts the newest server teleport by passing a
         * {@code ServerboundAcceptTeleportationPacket} for it, at the player's current position and
         * rotation, to the server listener.
         */
        void acceptLatestTeleport() {
            // Any pending packets are drained first so the teleport accepted is the newest one
            // sent, not the newest one already read.
            drainPositionPackets();
            if (positionPackets.isEmpty()) {
                throw new IllegalStateException("no teleport to accept");
            }
            // Only the id of the last packet is sent back, so acknowledging the latest teleport
            // settles any earlier ones that are still pending.
            int id = positionPackets.get(positionPackets.size() - 1).id();
            Vec3 at = player.position();
            player.connection.handleAcceptTeleportPacket(new ServerboundAcceptTeleportationPacket(
                    id, at.x, at.y, at.z, player.getYRot(), player.getXRot()));
        }

        /**
         * Sends a {@link ServerboundMovePlayerPacket.Pos} to absolute position {@code absolute}
         * through the listener's {@code handleMovePlayer}.
         */
        void sendPosition(Vec3 absolute, boolean onGround) {
            // Flagged as on ground or not according to the argument, with the horizontal-collision
            // flag always false.
            player.connection.handleMovePlayer(new ServerboundMovePlayerPacket.Pos(absolute, onGround, false));
        }

        /** Signals the end of a client tick through {@code handleClientTickEnd}. */
        void endClientTick() {
            player.connection.handleClientTickEnd(ServerboundClientTickEndPacket.INSTANCE);
        }

        /** Runs one tick of the player's server connection. */
        void serverTick() {
            player.connection.tick();
        }

        /** {@code true} while the connection is open and the player has not disconnected. */
        boolean connected() {
            return player.connection.getConnection().isConnected() && !player.hasDisconnected();
        }

    }
}
