/*
 * Server-side movement handling is checked here against a player's own gravity direction, using
 * mock clients in the physics arena. The two tick-driven tests do their setup at tick 0: they
 * place each player, set its gravity, finish the join and record start positions. Each later tick
 * sends one movement packet per client through sendClientTick and checks that the client is still
 * connected, was not teleported back, and has the expected position, fall distance and health.
 * Start positions live in one-element arrays so the tick lambda can write them at tick 0 and read
 * them later. The third test calls the server's private floating probe directly by reflection.
 */
package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

final class ServerMovementTests {

    /**
     * 100 steps of 0.05 each along the EAST player's gravity axis add up to 5.0 blocks fallen.
     */
    private static final double FALL_DISTANCE_AFTER_100_STEPS = 5.0;

    /**
     * Only static test methods live here, so no instance is ever made.
     */
    private ServerMovementTests() {
    }

    // Both players take 100 ground-less steps east. The server must accept every position; only
    // the EAST player, for whom east is down, collects fall distance

    static void serverAcceptsASidewaysFall(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        // The two players start 8 blocks apart in z at the same x and y, so both can step east in
        // parallel lanes.
        PhysicsArena.MockClient east = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL, new Vec3(8.5, 7.6, 4.5));
        PhysicsArena.MockClient down = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL, new Vec3(8.5, 7.6, 12.5));
        // A lambda cannot reassign a captured local, so each start position is kept in slot 0 of
        // an array instead.
        Vec3[] eastStart = new Vec3[1];
        Vec3[] downStart = new Vec3[1];

        // The first lambda removes both clients when the test ends. The second runs once per tick
        // with the tick number and, going by its returns here, returns true once the test is done.
        PhysicsArena.drive(helper, () -> {
            east.leave(helper);
            down.leave(helper);
        }, tick -> {
            // Tick 0 sends no movement; it only prepares both players and checks their starting
            // state.
            if (tick == 0) {
                Checks.check(helper, helper.getLevel().getServer().allowFlight(),
                        "the GameTest server allows flight (MinecraftServer.allowFlight)"
                        + " - if this changes, assert the 'Flying is not enabled' kick of the DOWN control");
                Checks.check(helper, east.player.gameMode() == GameType.SURVIVAL && !east.player.isCreative(),
                        "the EAST player is in survival");
                Checks.check(helper, down.player.gameMode() == GameType.SURVIVAL && !down.player.isCreative(),
                        "the DOWN player is in survival");

                // Each player is placed at its start with DOWN gravity first. Setting EAST
                // afterwards is therefore a real change, which is what setGravityDirection must
                // report.
                PhysicsArena.reseatUnderDown(east.player, helper.absoluteVec(new Vec3(8.5, 8.5, 4.5)));
                Checks.check(helper, GravityApi.setGravityDirection(east.player, Direction.EAST),
                        "DOWN -> EAST reports a change");
                PhysicsArena.reseatUnderDown(down.player, helper.absoluteVec(new Vec3(8.5, 8.5, 12.5)));

                // The start positions are read only after the join is finished, so they match the
                // server's settled position with no leftover packets pending.
                finishJoining(east);
                finishJoining(down);
                eastStart[0] = east.player.position();
                downStart[0] = down.player.position();

                Checks.equal(helper, GravityApi.getGravityDirection(east.player), Direction.EAST,
                        "EAST player's gravity");
                Checks.equal(helper, GravityApi.getGravityDirection(down.player), Direction.DOWN,
                        "control player's gravity");
                Checks.check(helper, east.player.fallDistance == 0 && down.player.fallDistance == 0,
                        "both start with no fall distance");
                return false;
            }

            // On tick n both targets are start + 0.05·n in x; at tick 100 that is 5.0 blocks east.
            // The same sideways step is a fall for the EAST player but level movement for the DOWN
            // control.
            Vec3 eastTarget = eastStart[0].add(0.05 * tick, 0.0, 0.0);
            Vec3 downTarget = downStart[0].add(0.05 * tick, 0.0, 0.0);
            // Every step claims not to be on ground, so any fall distance comes only from travel
            // along gravity.
            sendClientTick(east, eastTarget, false);
            sendClientTick(down, downTarget, false);

            for (PhysicsArena.MockClient client : List.of(east, down)) {
                String who = client == east ? "EAST player" : "DOWN control";
                Vec3 target = client == east ? eastTarget : downTarget;
                Checks.check(helper, client.connected(), who + " still connected after tick " + tick);
                // A rejected move shows up as a position packet teleporting the client back
                List<ClientboundPlayerPositionPacket> teleports = client.drainPositionPackets();
                Checks.check(helper, teleports.isEmpty(),
                        who + " never teleported back; tick " + tick + " sent " + teleports);
                // An exact match means the server took the sent position unchanged rather than
                // correcting it.
                Checks.exact(helper, client.player.position(), target,
                        who + " server position = last position sent, tick " + tick);
            }
            // Ticks 1 to 99 only check that each move was accepted; the fall assertions run once,
            // at tick 100.
            if (tick < 100) {
                return false;
            }

            // 0.05 is not exactly representable, so this is accurate to float rounding rather than exact.
            Checks.check(helper, Math.abs(east.player.fallDistance - FALL_DISTANCE_AFTER_100_STEPS) <= 1e-6,
                    "EAST player's fall distance after 100 eastward steps of 0.05: "
                            + FALL_DISTANCE_AFTER_100_STEPS + ", got " + east.player.fallDistance);
            Checks.check(helper, down.player.fallDistance == 0,
                    "DOWN control's fall distance after the same sideways steps: 0.0, got "
                            + down.player.fallDistance);
            // The 4.99 bound leaves room for the rounding error of the 100 summed steps.
            Checks.check(helper, east.player.getX() - eastStart[0].x > 4.99,
                    "the EAST player really travelled 5 blocks east");
            return true;
        });
    }

    // Each player falls 7.0 along its own gravity onto a wall, the floor or the ceiling and
    // ends with 16.0 health

    static void fallDamageFollowsGravity(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        PhysicsArena.MockClient east = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL, new Vec3(8.5, 7.6, 4.5));
        PhysicsArena.MockClient down = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL, new Vec3(8.5, 7.6, 12.5));
        PhysicsArena.MockClient up = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL, new Vec3(8.5, 7.6, 8.5));
        // Each wall face is the coordinate of the arena surface a player lands on along that
        // direction. These values are compared with the start positions to get the 7.0 fall gaps.
        double eastWall = PhysicsArena.wallFace(helper, Direction.EAST);
        double floor = PhysicsArena.wallFace(helper, Direction.DOWN);
        double ceiling = PhysicsArena.wallFace(helper, Direction.UP);
        Vec3[] eastStart = new Vec3[1];
        Vec3[] downStart = new Vec3[1];
        Vec3[] upStart = new Vec3[1];

        PhysicsArena.drive(helper, () -> {
            east.leave(helper);
            down.leave(helper);
            up.leave(helper);
        }, tick -> {
            if (tick == 0) {
                // The EAST player is seated with DOWN gravity, switched to EAST, and then moved to
                // x 9.0 so its feet sit exactly 7.0 from the east wall.
                PhysicsArena.reseatUnderDown(east.player, helper.absoluteVec(new Vec3(8.5, 8.5, 4.5)));
                Checks.check(helper, GravityApi.setGravityDirection(east.player, Direction.EAST),
                        "DOWN -> EAST reports a change");
                Vec3 eastFeet = helper.absoluteVec(new Vec3(9.0, 8.5, 4.5));
                east.player.teleportTo(eastFeet.x, eastFeet.y, eastFeet.z);
                PhysicsArena.reseatUnderDown(down.player, helper.absoluteVec(new Vec3(8.5, 8.5, 12.5)));
                // The DOWN control is lowered to y 8.0 so its feet start 7.0 above the floor.
                Vec3 downFeet = helper.absoluteVec(new Vec3(8.5, 8.0, 12.5));
                down.player.teleportTo(downFeet.x, downFeet.y, downFeet.z);
                PhysicsArena.reseatUnderDown(up.player, helper.absoluteVec(new Vec3(8.5, 8.5, 8.5)));
                Checks.check(helper, GravityApi.setGravityDirection(up.player, Direction.UP),
                        "DOWN -> UP reports a change");
                // The UP player is raised to y 9.0 so its feet start 7.0 below the ceiling.
                Vec3 upFeet = helper.absoluteVec(new Vec3(8.5, 9.0, 8.5));
                up.player.teleportTo(upFeet.x, upFeet.y, upFeet.z);

                for (PhysicsArena.MockClient client : List.of(east, down, up)) {
                    // Clearing velocity before the join finishes keeps leftover motion from adding
                    // fall distance or moving the player off its measured start.
                    client.player.setDeltaMovement(Vec3.ZERO);
                    finishJoining(client);
                    Checks.check(helper, client.player.gameMode() == GameType.SURVIVAL, "survival");
                    Checks.check(helper, client.player.getHealth() == 20.0f,
                            "full health before the fall, got " + client.player.getHealth());
                    Checks.check(helper, client.player.fallDistance == 0, "no fall distance before the fall");
                }
                eastStart[0] = east.player.position();
                downStart[0] = down.player.position();
                upStart[0] = up.player.position();
                // Exactly-representable offsets, so the distances compare exactly
                Checks.check(helper, eastWall - eastStart[0].x == 7.0,
                        "EAST feet start exactly 7.0 from the east wall, got " + (eastWall - eastStart[0].x));
                Checks.check(helper, downStart[0].y - floor == 7.0,
                        "DOWN feet start exactly 7.0 above the floor, got " + (downStart[0].y - floor));
                Checks.check(helper, ceiling - upStart[0].y == 7.0,
                        "UP feet start exactly 7.0 below the ceiling, got " + (ceiling - upStart[0].y));
                return false;
            }

            // Every player moves 0.5 a tick along its gravity; tick 14 reaches the surface on ground
            boolean landing = tick == 14;
            sendClientTick(east, eastStart[0].add(0.5 * tick, 0.0, 0.0), landing);
            // The DOWN control's gravity points to −y, so its y coordinate shrinks; the UP
            // player's grows in +y instead.
            sendClientTick(down, downStart[0].add(0.0, -0.5 * tick, 0.0), landing);
            sendClientTick(up, upStart[0].add(0.0, 0.5 * tick, 0.0), landing);
            for (PhysicsArena.MockClient client : List.of(east, down, up)) {
                String who = client == east ? "EAST player" : client == down ? "DOWN control" : "UP player";
                Checks.check(helper, client.connected(), who + " still connected after tick " + tick);
                Checks.check(helper, client.drainPositionPackets().isEmpty(),
                        who + " not teleported back, tick " + tick);
                // One packet before the landing: 13 steps fallen, no damage yet
                if (tick == 13) {
                    Checks.check(helper, client.player.fallDistance == 6.5,
                            who + " fall distance one packet before landing: 6.5, got "
                                    + client.player.fallDistance);
                    Checks.check(helper, client.player.getHealth() == 20.0f,
                            who + " not hurt before landing, health " + client.player.getHealth());
                }
            }
            if (!landing) {
                return false;
            }

            Checks.check(helper, east.player.getX() == eastWall, "EAST player landed on the east wall face");
            Checks.check(helper, down.player.getY() == floor, "DOWN control landed on the floor");
            // Vanilla fall damage is the fall distance minus the 3-block safe distance, rounded
            // up: 7.0 − 3 = 4, so 20 health drops to 16 for every gravity direction.
            Checks.check(helper, east.player.getHealth() == 16.0f,
                    "EAST player after a 7.0 fall onto the wall: health 16.0 (4 damage), got "
                            + east.player.getHealth());
            Checks.check(helper, down.player.getHealth() == 16.0f,
                    "DOWN control after a 7.0 fall onto the floor: health 16.0 (4 damage), got "
                            + down.player.getHealth());
            Checks.check(helper, up.player.getY() == ceiling, "UP player landed on the ceiling face");
            Checks.check(helper, up.player.getHealth() == 16.0f,
                    "UP player after a 7.0 fall onto the ceiling: health 16.0 (4 damage), got "
                            + up.player.getHealth());
            // Landing on ground clears the accumulated fall distance once the damage is taken.
            Checks.check(helper, east.player.fallDistance == 0 && down.player.fallDistance == 0
                            && up.player.fallDistance == 0,
                    "fall distance reset on landing");
            return true;
        });
    }

    // Completes the join: client loaded, latest teleport acknowledged, leftover position packets dropped
    private static void finishJoining(PhysicsArena.MockClient client) {
        // The client is marked loaded before the server tick so that tick treats it as a fully
        // joined player.
        client.player.connection.markClientLoaded();
        client.serverTick();
        // The server ignores movement packets while a teleport is still waiting for
        // acknowledgement, so later sendPosition calls depend on this step.
        client.acceptLatestTeleport();
        client.endClientTick();
        // Position packets from joining and reseating are discarded, so later checks see only
        // packets caused by the test's own moves.
        client.drainPositionPackets();
    }

    // One client tick: the movement packet, the end of the client tick, then a server tick
    private static void sendClientTick(PhysicsArena.MockClient client, Vec3 position, boolean onGround) {
        // The packet is sent before the client tick ends, and the server tick runs last, so each
        // call leaves the server having processed exactly one move.
        client.sendPosition(position, onGround);
        client.endClientTick();
        client.serverTick();
    }

    // Calls the server's private noBlocksAround by reflection to check that it probes along the
    // player's gravity rather than world down
    static void floatingProbeFollowsGravity(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL,
                new Vec3(8.5, 7.6, 8.5));
        ServerPlayer player = client.player;
        // With the feet at x 9.7, the face of the block at x 10 lies 0.3 beyond the feet along
        // EAST gravity.
        BlockPos beyondFeet = new BlockPos(10, 8, 8);
        // The top face of the block at y 7 is at y 8, which is 0.2 below a box bottom of 8.2.
        BlockPos below = new BlockPos(8, 7, 8);
        try {
            // noBlocksAround returns false when it finds a block
            Method probe = ServerGamePacketListenerImpl.class.getDeclaredMethod("noBlocksAround", Entity.class);
            probe.setAccessible(true);

            PhysicsArena.reseatUnderDown(player, helper.absoluteVec(PhysicsArena.CENTRE));
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                    "DOWN -> EAST reports a change");
            Vec3 eastFeet = helper.absoluteVec(new Vec3(9.7, 8.5, 8.5));
            player.teleportTo(eastFeet.x, eastFeet.y, eastFeet.z);
            // Under EAST gravity the box's y extent is its cross width around the feet at y 8.5,
            // so its bottom is 8.5 − 0.3 = 8.2.
            Checks.check(helper,
                    Math.abs(player.getBoundingBox().minY - helper.absoluteVec(Vec3.ZERO).y - 8.2) <= 1e-6,
                    "EAST box bottom at y 8.2");

            Checks.check(helper, invoke(probe, player), "EAST, open air: no blocks around");
            helper.setBlock(beyondFeet, Blocks.STONE);
            Checks.check(helper, !invoke(probe, player),
                    "EAST: a block 0.3 beyond the feet, along gravity, is around");
            // Each probe block is cleared before the next is placed, so exactly one block is
            // present during each check.
            helper.setBlock(beyondFeet, Blocks.AIR);
            helper.setBlock(below, Blocks.STONE);
            Checks.check(helper, invoke(probe, player),
                    "EAST: a block 0.2 under the box (world down, a cross axis) is not probed");
            helper.setBlock(below, Blocks.AIR);

            // The same player is reused as a DOWN-gravity control with its feet at y 8.2. The
            // block at y 7 is then 0.2 along gravity, where the probe should find it.
            PhysicsArena.reseatUnderDown(player, helper.absoluteVec(PhysicsArena.CENTRE));
            Vec3 downFeet = helper.absoluteVec(new Vec3(8.5, 8.2, 8.5));
            player.teleportTo(downFeet.x, downFeet.y, downFeet.z);
            Checks.check(helper, invoke(probe, player), "DOWN, open air: no blocks around");
            helper.setBlock(below, Blocks.STONE);
            Checks.check(helper, !invoke(probe, player), "DOWN: a block 0.2 under the feet is around");
            // Success is reported inside the try. The finally block still removes the client when
            // a check throws.
            helper.succeed();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reach ServerGamePacketListenerImpl.noBlocksAround", e);
        } finally {
            client.leave(helper);
        }
    }

    private static boolean invoke(Method probe, ServerPlayer player) throws ReflectiveOperationException {
        // noBlocksAround is an instance method of the player's own connection and takes the player
        // as its entity argument; its boxed Boolean result is unboxed on return.
        return (Boolean) probe.invoke(player.connection, player);
    }
}
