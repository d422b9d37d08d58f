/*
 * Game tests that check where a player's body ends up after a gravity change, a dismount or waking
 * from a bed, and what position packet the client gets for a change. Each test builds walls or a
 * bed in test-relative coordinates, joins a mock player through PlayerTests, changes gravity
 * through GravityApi, and compares the result with boxes and feet positions computed by
 * RotationUtil. Checks whose messages start with "reachable" confirm that the setup really
 * produces the overlap or movement being handled. Every test removes its player, either in a
 * finally block or, where checks run after a delay, in a rethrowing catch plus the delayed task's
 * own finally.
 */
package com.torsarex.gravityshift.gametest;

import com.mojang.datafixers.util.Either;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Where the body ends up after a gravity change, a dismount or waking up, and what the client is sent.
 */
final class PlacementTests {
    // Feet on the ceiling, the body 0.142 from the north wall.
    private static final Vec3 CEILING_FEET = new Vec3(0.5, 5.0, -0.558);

    /**
     * The private constructor keeps the class static-only.
     */
    private PlacementTests() {
    }

    /**
     * A body on a ceiling next to a wall changes to {@code NORTH} and to {@code SOUTH}: the new body
     * slides out of the wall along the gravity axis in steps of 1/16. In a gap too narrow for the
     * standing body, the crawl-sized body is centred on the old one.
     */
    static void placementKeepsBodyOutOfWalls(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A 3x3 ceiling slab in layer y 5, whose underside at y 5.0 is where the UP player's feet
        // rest.
        fill(helper, -1, 5, -1, 1, 5, 1, Blocks.STONE);
        // The north wall fills z -2 to -1, so the UP body's north face at z -0.858 sits 0.142 from
        // it.
        fill(helper, -1, 2, -2, 1, 5, -2, Blocks.STONE);
        // Each phase joins a fresh player through onCeiling and removes it in its own finally, so
        // every phase starts from the same UP pose.
        ServerPlayer player = onCeiling(helper);
        try {
            // Centred on the UP box, whose centre is at z -0.558, the 1.8-long NORTH body runs
            // from z -1.458 to 0.342, which is 0.458 past the wall face at -1.
            Vec3 aligned = centreAligned(player, Direction.NORTH);
            Checks.check(helper, !level.noCollision(player, standingBox(player, Direction.NORTH, aligned)),
                    "reachable: the centre-aligned NORTH body overlaps the north wall");

            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.NORTH), "UP -> NORTH reports a change");
            Checks.check(helper, level.noCollision(player, player.getBoundingBox()),
                "the NORTH body collides with nothing, got box " + player.getBoundingBox());
            // The slide is measured from the centred point, so it holds only the correction the
            // placement added.
            Vec3 slide = player.position().subtract(aligned);
            // Exact zeros on x and y: only the coordinate along the gravity axis may change.
            Checks.check(helper, slide.x == 0.0 && slide.y == 0.0,
                    "the feet moved from the centre-aligned point only along Z (the gravity axis), got " + slide);
            Checks.check(helper, Math.abs(slide.z) < 1.0, "the slide is shorter than one block, got " + slide.z);
            // Seven steps (0.4375) would leave the feet at z -1.0205, still inside the wall. Eight
            // steps (0.5) put them at -0.958, the first multiple of 1/16 that clears it.
            Checks.near(helper, slide, new Vec3(0.0, 0.0, 0.5), 1.0E-6,
                    "slide for the NORTH body 0.458 inside the wall: 8 steps of 1/16 toward local up");
        } finally {
            PlayerTests.leave(helper, player);
        }

        player = onCeiling(helper);
        try {
            // Under SOUTH the centred box covers the same z -1.458 to 0.342 span, but the feet are
            // at its +Z end.
            Vec3 aligned = centreAligned(player, Direction.SOUTH);
            Checks.check(helper, !level.noCollision(player, standingBox(player, Direction.SOUTH, aligned)),
                    "reachable: the centre-aligned SOUTH body overlaps the north wall");
            Checks.exact(helper, RotationUtil.upVector(Direction.SOUTH), new Vec3(0.0, 0.0, -1.0),
                    "local up under SOUTH points at the wall");
            // Local up now points into the wall, so the body slides toward gravity instead.
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.SOUTH), "UP -> SOUTH reports a change");
            Checks.check(helper, level.noCollision(player, player.getBoundingBox()),
                "the SOUTH body collides with nothing, got box " + player.getBoundingBox());
            Vec3 slide = player.position().subtract(aligned);
            Checks.check(helper, slide.x == 0.0 && slide.y == 0.0,
                    "the feet moved from the centre-aligned point only along Z (the gravity axis), got " + slide);
            Checks.check(helper, Math.abs(slide.z) < 1.0, "the slide is shorter than one block, got " + slide.z);
            // Here +Z is toward gravity. Eight steps again move the box to z -0.958 to 0.842,
            // clear of the wall.
            Checks.near(helper, slide, new Vec3(0.0, 0.0, 0.5), 1.0E-6,
                    "slide for the SOUTH body 0.458 inside the wall: 8 steps of 1/16 toward gravity");
        } finally {
            PlayerTests.leave(helper, player);
        }

        // Together with the north wall this leaves a gap from z -1 to 0 for the body.
        fill(helper, -1, 2, 0, 1, 5, 0, Blocks.STONE); // a south wall, leaving a one-block gap
        player = onCeiling(helper);
        try {
            Vec3 standingAligned = centreAligned(player, Direction.NORTH);
            // Offsets from -28/16 to +28/16 cover ±1.75 blocks, beyond the sub-block slide limit,
            // so no slide can fit the 1.8-long standing body in the one-block gap.
            for (int step = -28; step <= 28; step++) {
                Vec3 feet = standingAligned.add(0.0, 0.0, step / 16.0);
                Checks.check(helper, !level.noCollision(player, standingBox(player, Direction.NORTH, feet)),
                    "reachable: the standing NORTH body fits nowhere in the gap, but fits at offset " + step + "/16");
            }
            EntityDimensions crawl = player.getDimensions(Pose.SWIMMING);
            // The crawl body is centred on the same old UP box the standing body would have been
            // centred on.
            Vec3 crawlAligned = RotationUtil.getCenterAlignedPosition(player.getBoundingBox(), crawl, Direction.NORTH);

            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.NORTH), "UP -> NORTH in the gap reports a change");
            // Exact equality shows the crawl body was placed with no slide at all.
            Checks.exact(helper, player.position(), crawlAligned, "feet in the gap: the crawl box centred on the old body (offset 0)");
            // Feet z -0.858 is the old box's north face and y 4.1 its centre height, so the crawl
            // box spans z -0.858 to -0.258, inside the gap.
            Checks.near(helper, player.position(), helper.absoluteVec(new Vec3(0.5, 4.1, -0.858)), 1.0E-6,
                    "feet in the gap (relative 0.5, 4.1, -0.858)");
            // The box is built from the crawl dimensions at the new feet rather than read from the
            // player.
            Checks.check(helper, level.noCollision(player,
                            RotationUtil.makeBoxFromDimensions(crawl, Direction.NORTH, player.position())),
                    "the crawl-sized NORTH box at the new feet is free");
        } finally {
            PlayerTests.leave(helper, player);
        }

        // The test succeeds only after all three phases pass.
        helper.succeed();
    }

    /**
     * The teleport sent on a change carries the player's real movement as absolute velocity, not the
     * on-ground gravity pull, and the server's own velocity matches it.
     */
    static void changeSendsRealMovementNotGroundPull(GameTestHelper helper) {
        ServerPlayer player = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 3.0, 0.5));
        try {
            // The downward pull a grounded player carries after its first tick of falling.
            Vec3 groundPull = new Vec3(0.0, -FallPhysicsTests.FIRST_TICK_FALL_SPEED, 0.0);
            player.setDeltaMovement(groundPull);
            // Zero known movement marks the player as not really moving, so the pull is its only
            // velocity.
            player.setKnownMovement(Vec3.ZERO);
            Checks.exact(helper, player.getDeltaMovement(), groundPull,
                    "reachable: the velocity carries the on-ground pull before the change");
            // Discards everything sent before the change, so onlyTeleport sees only the packets
            // the change caused.
            SentPackets.drain(player);

            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST), "DOWN -> EAST reports a change");
            ClientboundPlayerPositionPacket teleport = onlyTeleport(helper, SentPackets.drain(player), "DOWN -> EAST");
            // With no DELTA relatives the client replaces its velocity with the sent one instead
            // of adding to it.
            Checks.check(helper, Collections.disjoint(teleport.relatives(),
                            Set.of(Relative.DELTA_X, Relative.DELTA_Y, Relative.DELTA_Z, Relative.ROTATE_DELTA)),
                    "the teleport's velocity is absolute (no DELTA relatives), got " + teleport.relatives());
            // Relative.ROTATION holds the two rotation flags, so a size of 2 means position and
            // velocity are all absolute.
            Checks.check(helper, teleport.relatives().containsAll(Relative.ROTATION)
                            && teleport.relatives().size() == 2,
                    "yaw/pitch stay relative and nothing else does, got " + teleport.relatives());
            // The delta movement was (0, -pull, 0), yet zero is sent: the on-ground pull is
            // dropped.
            Checks.exact(helper, teleport.change().deltaMovement(), Vec3.ZERO, "velocity sent for a player standing still");
            Checks.exact(helper, teleport.change().position(), player.position(), "position sent = the new feet");
            // The server's own velocity is reset to match what the client was told.
            Checks.exact(helper, player.getDeltaMovement(), Vec3.ZERO, "server velocity after the change");

            // A moving player: the velocity sent is the known movement, without the gravity pull.
            Vec3 moving = new Vec3(0.12, -0.3, 0.05);
            player.setKnownMovement(moving);
            // Velocity = known movement + pull. The expected result below is the known movement
            // alone, so only the pull is stripped.
            player.setDeltaMovement(moving.add(groundPull));
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.NORTH), "EAST -> NORTH reports a change");
            teleport = onlyTeleport(helper, SentPackets.drain(player), "EAST -> NORTH");
            Checks.exact(helper, teleport.change().deltaMovement(), moving, "velocity sent for a moving player");
            Checks.exact(helper, player.getDeltaMovement(), moving, "server velocity after the change while moving");

            helper.succeed();
        } finally {
            PlayerTests.leave(helper, player);
        }
    }

    /**
     * After a dismount the game leaves the body reaching into the wall; the refit a few ticks later
     * slides it out along the gravity axis.
     */
    static void dismountRefitsBodyOutOfWalls(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The south wall fills z 1 to 2.
        fill(helper, -1, 2, 1, 1, 5, 1, Blocks.STONE);
        // With feet at z 0.558, a NORTH body grows 1.8 toward +Z to 2.358, through the wall.
        Vec3 seat = new Vec3(0.5, 3.0, 0.558);
        Display.BlockDisplay vehicle = helper.spawn(EntityTypes.BLOCK_DISPLAY, seat);
        // The player joins two blocks north of the seat, clear of the wall.
        ServerPlayer player = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 3.0, -1.5));
        // Declared before the try so the delayed task can compare against it. It is assigned once,
        // so the lambda can capture it.
        Vec3 aligned;
        try {
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.NORTH), "DOWN -> NORTH reports a change");
            // Riding suspends gravity: it reads DOWN while the stored direction stays NORTH.
            Checks.check(helper, player.startRiding(vehicle, true, false), "the player mounts the display");
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.DOWN, "gravity while riding");
            Checks.equal(helper, GravityApi.getOwnGravityDirection(player), Direction.NORTH, "stored gravity while riding");
            player.stopRiding();
            Checks.check(helper, !player.isPassenger(), "the player dismounted");

            // No delayed task in between: the snapshot is the body vanilla actually put into the wall.
            Vec3 dismounted = player.position();
            // The dismount point is the seat itself, which puts the feet right at z 0.558.
            Checks.near(helper, dismounted, helper.absoluteVec(seat), 1.0E-6,
                    "vanilla put the rider at the display's dismount location");
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.NORTH, "gravity right after dismounting");
            Checks.check(helper, !level.noCollision(player, player.getBoundingBox()),
                "reachable: the NORTH body the game leaves at the dismount point reaches into the south wall, box "
                    + player.getBoundingBox());

            // Centring the NORTH body on the upright body doesn't clear the wall either.
            AABB upright = player.getDimensions(Pose.STANDING).makeBoundingBox(dismounted);
            // The upright box is centred at z 0.558. The NORTH body centred there spans z -0.342
            // to 1.458, reaching 0.458 into the wall.
            aligned = RotationUtil.getCenterAlignedPosition(upright, player.getDimensions(Pose.STANDING), Direction.NORTH);
            Checks.check(helper, !level.noCollision(player, standingBox(player, Direction.NORTH, aligned)),
                "reachable: the NORTH body centred on the upright body overlaps the south wall too");
        } catch (RuntimeException e) {
            PlayerTests.leave(helper, player);
            vehicle.discard();
            throw e;
        }
        // The refit happens a few ticks after the dismount, so the checks wait two ticks.
        helper.runAfterDelay(2L, () -> {
            try {
                Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.NORTH, "gravity after the refit");
                Checks.check(helper, level.noCollision(player, player.getBoundingBox()),
                    "after the dismount the NORTH body collides with nothing, got box " + player.getBoundingBox());
                Vec3 slide = player.position().subtract(aligned);
                Checks.check(helper, slide.x == 0.0 && slide.y == 0.0,
                        "the feet moved from the centre-aligned point only along Z (the gravity axis), got " + slide);
                // Local up (+Z) points into the wall, so the slide goes toward gravity. Eight
                // steps of -1/16 move the box to z -0.842 to 0.958, clear of the wall face at z 1.
                Checks.near(helper, slide, new Vec3(0.0, 0.0, -0.5), 1.0E-6,
                        "slide out of the south wall: 8 steps of 1/16 toward gravity");
                helper.succeed();
            } finally {
                PlayerTests.leave(helper, player);
                vehicle.discard();
            }
        });
    }

    /**
     * While sleeping, gravity reads {@code DOWN} and the body is vanilla's; a change in bed is only
     * stored, and after waking the upright body is re-fitted for the stored gravity.
     */
    static void sleepingSuspendsGravity(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Head at z -1 and foot at z 0, facing north.
        BlockPos head = new BlockPos(0, 3, -1);
        BlockState bed = Blocks.BED.pick(DyeColor.RED).defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH);
        helper.setBlock(head, bed.setValue(BedBlock.PART, BedPart.HEAD));
        helper.setBlock(head.south(), bed.setValue(BedBlock.PART, BedPart.FOOT));
        // setBlock writes each half directly, so this confirms that both halves are standing.
        Checks.check(helper, helper.getBlockState(head).getBlock() instanceof BedBlock
                        && helper.getBlockState(head.south()).getBlock() instanceof BedBlock,
                "both halves of the bed stand");
        // The player starts just south of the foot half.
        ServerPlayer player = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 4.0, 1.5));
        Vec3 standUp;
        try {
            // Gravity is set before lying down, so the stored direction differs from the DOWN that
            // sleeping reads.
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST), "DOWN -> EAST reports a change");
            Checks.check(helper, player.startSleeping(helper.absolutePos(head)), "the player lies down in the bed");
            Checks.check(helper, player.isSleeping(), "the player is sleeping");
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.DOWN, "gravity while sleeping");
            Checks.equal(helper, GravityApi.getOwnGravityDirection(player), Direction.EAST, "stored gravity while sleeping");
            // The sleeping box is vanilla's SLEEPING size at the position, not rotated for EAST.
            Checks.box(helper, player.getBoundingBox(),
                    player.getDimensions(Pose.SLEEPING).makeBoundingBox(player.position()), 1.0E-9,
                    "the sleeping box is vanilla's, in world axes");

            Vec3 inBed = player.position();
            // The change is reported and stored, but the sleeping body stays where it is.
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.NORTH), "EAST -> NORTH while sleeping reports a change");
            Checks.exact(helper, player.position(), inBed, "position after a change while sleeping");
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.DOWN, "gravity while sleeping after a change");

            // Waking lets vanilla choose the stand-up point, and only then does the stored NORTH
            // apply.
            player.stopSleepInBed(false, true);
            Checks.check(helper, !player.isSleeping(), "the player woke up");
            standUp = player.position();
            Checks.check(helper, !standUp.equals(inBed),
                    "reachable: waking moved the player out of the bed, still at " + standUp);
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.NORTH, "gravity right after waking");
            Vec3 aligned = RotationUtil.getCenterAlignedPosition(
                    player.getDimensions(Pose.STANDING).makeBoundingBox(standUp), player.getDimensions(Pose.STANDING),
                    Direction.NORTH);
            // Because the centred NORTH body is already free here, the refit needs no slide and
            // should land exactly on the centred point.
            Checks.check(helper, level.noCollision(player, standingBox(player, Direction.NORTH, aligned)),
                "the NORTH body centred on the upright body is free here (stand-up point " + standUp + ")");
        } catch (RuntimeException e) {
            PlayerTests.leave(helper, player);
            throw e;
        }
        helper.runAfterDelay(2L, () -> {
            try {
                Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.NORTH, "gravity after the refit");
                // The standing height of 1.8 puts the upright body's centre 0.9 above the stand-up
                // feet. The NORTH body is centred there with its feet 0.9 toward gravity (-Z),
                // giving standUp + (0, 0.9, -0.9).
                Checks.near(helper, player.position(),
                        standUp.add(0.0, 0.9, -0.9), 1.0E-6,
                        "feet after waking: the upright body's centre, re-fitted for NORTH");
                Checks.check(helper, level.noCollision(player, player.getBoundingBox()),
                    "the NORTH body collides with nothing, got box " + player.getBoundingBox());
                helper.succeed();
            } finally {
                PlayerTests.leave(helper, player);
            }
        });
    }

    /**
     * Players under {@code DOWN}, {@code EAST} and {@code UP} each get into the bed from a point
     * beside it; any refusal is collected and fails the test.
     */
    static void sleepFromVanillaDistance(GameTestHelper helper) {
        BlockPos head = new BlockPos(0, 3, -1);
        BlockState bed = Blocks.BED.pick(DyeColor.RED).defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH);
        helper.setBlock(head, bed.setValue(BedBlock.PART, BedPart.HEAD));
        helper.setBlock(head.south(), bed.setValue(BedBlock.PART, BedPart.FOOT));
        // The wall the EAST player stands on and the block the UP player hangs from.
        fill(helper, 4, 3, 0, 4, 5, 0, Blocks.STONE);
        // Single block at (2, 6, 0). Its underside at y 6.0 carries the UP player's feet.
        fill(helper, 2, 6, 0, 2, 6, 0, Blocks.STONE);
        // Refusals are collected so that all three players are tried before the single check at
        // the end.
        List<String> refused = new ArrayList<>();
        sleepFrom(helper, head, Direction.DOWN, new Vec3(3.1, 3.0, 0.5), refused);
        sleepFrom(helper, head, Direction.EAST, new Vec3(4.0, 3.3, 0.5), refused);
        sleepFrom(helper, head, Direction.UP, new Vec3(2.5, 6.0, 0.5), refused);
        Checks.check(helper, refused.isEmpty(), "every player sleeps, refused: " + refused);
        helper.succeed();
    }

    private static void sleepFrom(GameTestHelper helper, BlockPos head, Direction gravity, Vec3 relativeFeet,
                                  List<String> refused) {
        // The player joins at the requested feet. The gravity change may move the body, so it is
        // teleported back below.
        ServerPlayer player = PlayerTests.joinMockPlayer(helper, relativeFeet);
        try {
            // Only non-DOWN directions are set, because the change from DOWN is what the message
            // reports.
            if (gravity != Direction.DOWN) {
                Checks.check(helper, GravityApi.setGravityDirection(player, gravity),
                        "DOWN -> " + gravity + " reports a change");
            }
            Vec3 feet = helper.absoluteVec(relativeFeet);
            player.teleportTo(feet.x, feet.y, feet.z);
            // Exact feet and a free box confirm that a refusal comes from the bed, not from a
            // misplaced body.
            Checks.exact(helper, player.position(), feet, gravity + " feet");
            Checks.check(helper, helper.getLevel().noCollision(player, player.getBoundingBox()),
                    gravity + " body is free, got box " + player.getBoundingBox());
            BlockState state = helper.getBlockState(head);
            // The rule is passed straight to startSleepInBed instead of coming from the level.
            BedRule alwaysSleep = new BedRule(BedRule.Rule.ALWAYS, BedRule.Rule.NEVER, false, false, Optional.empty());
            Either<Player.BedSleepingProblem, Unit> result = player.startSleepInBed((BedBlock) state.getBlock(), state,
                    alwaysSleep, helper.absolutePos(head));
            // Left holds the reason sleep was refused, and right means the player lay down.
            if (result.left().isPresent()) {
                Player.BedSleepingProblem problem = result.left().get();
                // TOO_FAR_AWAY is recorded by name, and other problems are recorded by their
                // message.
                refused.add(gravity + " from " + relativeFeet + ": "
                        + (problem == Player.BedSleepingProblem.TOO_FAR_AWAY ? "TOO_FAR_AWAY" : problem.message()));
            } else {
                Checks.check(helper, player.isSleeping(), gravity + " player is sleeping");
                // The player is woken at once, before the finally removes it.
                player.stopSleepInBed(false, true);
            }
        } finally {
            PlayerTests.leave(helper, player);
        }
    }

    /** Exactly one position packet among the sent ones, returned. */
    private static ClientboundPlayerPositionPacket onlyTeleport(GameTestHelper helper,
                                                                List<Packet<?>> sent,
                                                                String change) {
        List<Packet<?>> teleports =
                sent.stream().filter(ClientboundPlayerPositionPacket.class::isInstance).toList();
        // The list of sent packet names goes into the message, so a wrong count shows what was
        // sent instead.
        Checks.check(helper, teleports.size() == 1, "one position packet for " + change + ", got " + SentPackets.names(sent));
        return (ClientboundPlayerPositionPacket) teleports.getFirst();
    }

    /** A mock standing on the ceiling under {@code UP} gravity. */
    private static ServerPlayer onCeiling(GameTestHelper helper) {
        // Joining with the feet 1.8 below the ceiling point lets the upright body's top touch the
        // ceiling underside at y 5.0.
        ServerPlayer player = PlayerTests.joinMockPlayer(helper, CEILING_FEET.subtract(0.0, 1.8, 0.0));
        try {
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.UP), "seed DOWN -> UP reports a change");
            Vec3 feet = helper.absoluteVec(CEILING_FEET);
            // The change from DOWN may move the body, so it is teleported to the ceiling feet
            // afterwards.
            player.teleportTo(feet.x, feet.y, feet.z);
            Checks.exact(helper, player.position(), feet, "feet on the ceiling");
            // Relative box: x 0.2 to 0.8, z -0.858 to -0.258, top at the ceiling. Moving it by the
            // test origin puts it in world coordinates.
            AABB expected = new AABB(0.2, 3.200000047683716, -0.858,
                    0.8, 5.0, -0.258).move(helper.absoluteVec(Vec3.ZERO));
            Checks.box(helper, player.getBoundingBox(), expected, 1.0E-6, "the UP body hanging from the ceiling, 0.142 from the wall");
        } catch (RuntimeException e) {
            // On success the caller's finally removes the player; a failed setup must remove it here.
            PlayerTests.leave(helper, player);
            throw e;
        }
        return player;
    }

    /**
     * Feet for a standing-size body under the given gravity, centred on the player's current box.
     */
    private static Vec3 centreAligned(ServerPlayer player, Direction gravity) {
        return RotationUtil.getCenterAlignedPosition(player.getBoundingBox(), player.getDimensions(Pose.STANDING), gravity);
    }

    /**
     * The standing-size box for the given gravity with its feet at the given point.
     */
    private static AABB standingBox(ServerPlayer player, Direction gravity, Vec3 feet) {
        return RotationUtil.makeBoxFromDimensions(player.getDimensions(Pose.STANDING), gravity, feet);
    }

    /**
     * Fills every block between the two relative corners, with both corners included.
     */
    static void fill(GameTestHelper helper, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) {
            // betweenClosed reuses one mutable position while iterating, so each one is copied
            // before use.
            helper.setBlock(pos.immutable(), block);
        }
    }
}
