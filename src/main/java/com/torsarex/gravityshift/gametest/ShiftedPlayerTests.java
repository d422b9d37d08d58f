package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.phys.Vec3;

/**
 * Player-level behaviours under a shifted gravity: the positions derived from
 * the body, falling out of the world above its top, the climb statistic, and
 * the start and flight of dropped items.
 */
final class ShiftedPlayerTests {

    private ShiftedPlayerTests() {}

    /**
     * Under every gravity, {@code blockPosition()} is the block the body is in,
     * {@code getInBlockState()} its real state, and {@code chunkPosition()}
     * that block's chunk, while the feet rest on a face of a floor block.
     */
    static void blockPositionIsInsideTheBody(GameTestHelper helper) {
        BlockPos floorRelative = new BlockPos(0, 4, 0);
        helper.setBlock(floorRelative, Blocks.STONE);
        // The floor's absolute position is what blockPosition() is later compared against, so the
        // relative-to-absolute conversion must happen before the player joins.
        BlockPos floor = helper.absolutePos(floorRelative);
        Checks.check(helper, helper.getLevel().getBlockState(floor).is(Blocks.STONE),
                "the floor block is stone");

        // The join position is overwritten by the teleport inside the loop; the player only needs
        // to exist in the test structure before it is moved.
        ServerPlayer player = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 5.0, 0.5));
        try {
            for (Direction gravity : new Direction[] {Direction.DOWN, Direction.UP, Direction.NORTH,
                Direction.SOUTH, Direction.WEST, Direction.EAST}) {
                // DOWN is the join default, so a change to it would report no change; every later
                // direction differs from the previous one, so each change must report true.
                if (gravity != Direction.DOWN) {
                    Checks.check(helper, GravityApi.setGravityDirection(player, gravity),
                        "change to " + gravity + " reports a change");
                }
                Vec3 up = RotationUtil.upVector(gravity);
                // The feet sit half a block from the floor block's centre along local up, which is
                // exactly on the floor face opposite gravity, e.g. under EAST the feet are at the
                // block's centre x minus 0.5.
                Vec3 feet = Vec3.atCenterOf(floor).add(up.scale(0.5));
                // Teleporting after the gravity change keeps the player's own repositioning on a
                // gravity change from moving the feet off the face being tested.
                player.teleportTo(feet.x, feet.y, feet.z);
                Checks.exact(helper, player.position(), feet,
                    "feet on the " + gravity.getOpposite() + " face of the floor block under " + gravity);
                Checks.equal(helper, GravityApi.getGravityDirection(player), gravity,
                    "gravity while resting on the floor block");

                // The feet lie on a face of the floor block; flooring them
                // lands inside it only on its lower faces, i.e. under a
                // gravity along a positive axis.
                boolean rawFloorsToFloor = gravity == Direction.EAST || gravity == Direction.SOUTH
                    || gravity == Direction.UP;
                Checks.equal(helper, BlockPos.containing(feet).equals(floor), rawFloorsToFloor,
                    "the raw feet point floors to the floor block under " + gravity);

                // The block half a block above the feet along local up is the
                // one the body is in.
                BlockPos expected = BlockPos.containing(feet.add(up.scale(0.5)));
                // This check comes first so a player whose blockPosition() simply floors the feet
                // fails with a clear message before the exact comparison.
                Checks.check(helper, !player.blockPosition().equals(floor),
                    "blockPosition() under " + gravity + " is not the floor block " + floor);
                Checks.equal(helper, player.blockPosition(), expected,
                    "blockPosition() under " + gravity + " (the block 0.5 above the feet along local up)");
                // The body block is always air here, because only the floor block is set and the
                // rest of the test structure is empty.
                Checks.check(helper, player.getInBlockState().isAir(),
                    "the in-block state under " + gravity + " is the air the body is in, got "
                        + player.getInBlockState());
                Checks.equal(helper, player.chunkPosition(), ChunkPos.containing(expected),
                    "chunk position under " + gravity);
            }
            helper.succeed();
        } finally {
            // The player leaves in every outcome, so a failed check does not leave a mock player
            // in the level for later tests.
            PlayerTests.leave(helper, player);
        }
    }

    /**
     * Under UP the fall out of the world is mirrored to the top: more than 64
     * blocks above the top of the world deals vanilla's four void damage,
     * while a DOWN player at the same height is unhurt.
     */
    static void upGravityFallsOutOfTheTop(GameTestHelper helper) {
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL,
            new Vec3(0.5, 4.0, 0.5));
        ServerPlayer player = client.player;
        try {
            // treat the mock as a fully loaded client
            player.connection.markClientLoaded();
            // getMaxY() is the highest block y, so one more is the world's top surface, which
            // mirrors the bottom below which vanilla applies its void damage.
            double top = helper.getLevel().getMaxY() + 1;
            Vec3 column = helper.absoluteVec(new Vec3(0.5, 4.0, 0.5));
            float health = player.getHealth();

            // 64.5 above the top is past the 64-block margin, so this checks that a DOWN player is
            // judged by the bottom of the world only.
            player.teleportTo(column.x, top + 64.5, column.z);
            Checks.check(helper, player.getY() == top + 64.5,
                "the player is 64.5 above the top of the world, at y " + player.getY());
            player.checkBelowWorld();
            Checks.check(helper, player.getHealth() == health,
                "a DOWN player 64.5 above the top is unhurt, health "
                    + health + " -> " + player.getHealth());

            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.UP),
                "DOWN -> UP reports a change");
            // 63.5 lies within the margin, so no damage is expected even though the player is
            // above the top; this bounds the threshold from below.
            player.teleportTo(column.x, top + 63.5, column.z);
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.UP,
                "gravity above the world");
            player.checkBelowWorld();
            Checks.check(helper, player.getHealth() == health,
                "an UP player 63.5 above the top (inside the margin) is unhurt, health "
                    + health + " -> " + player.getHealth());

            player.teleportTo(column.x, top + 64.5, column.z);
            player.checkBelowWorld();
            // Exact float equality holds because survival health loses exactly 4.0 with no armour
            // or effects on the mock player.
            Checks.check(helper, player.getHealth() == health - 4.0f,
                "an UP player 64.5 above the top takes vanilla's 4 void damage, health "
                    + health + " -> " + player.getHealth());
            DamageSource last = player.getLastDamageSource();
            Checks.check(helper, last != null && last.is(DamageTypes.FELL_OUT_OF_WORLD),
                "the damage is fell_out_of_world, got " + last);
            helper.succeed();
        } finally {
            client.leave(helper);
        }
    }

    /**
     * The {@code climb_one_cm} statistic counts a climb along world up: on a
     * ladder, a 0.5-block world-up move counts 50 cm under EAST and UP, as in
     * vanilla.
     */
    static void climbStatisticCountsWorldUp(GameTestHelper helper) {
        BlockPos ladderRelative = new BlockPos(0, 4, 0);
        // The stone behind the ladder supports it; a south-facing ladder needs a solid block to
        // its north or it does not stay placed.
        helper.setBlock(ladderRelative.north(), Blocks.STONE);
        helper.setBlock(ladderRelative, Blocks.LADDER.defaultBlockState()
            .setValue(LadderBlock.FACING, Direction.SOUTH));
        Checks.check(helper, helper.getBlockState(ladderRelative).is(Blocks.LADDER),
            "the ladder stands");
        BlockPos ladder = helper.absolutePos(ladderRelative);
        Stat<Identifier> climb = Stats.CUSTOM.get(Stats.CLIMB_ONE_CM);

        ServerPlayer player = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 4.0, 0.5));
        try {
            for (Direction gravity : new Direction[] {Direction.EAST, Direction.UP}) {
                Checks.check(helper, GravityApi.setGravityDirection(player, gravity),
                    "change to " + gravity + " reports a change");
                // Place the feet so that the block the player is in is the
                // ladder under each gravity.
                Vec3 feet = helper.absoluteVec(gravity == Direction.UP
                    ? new Vec3(0.5, 5.0, 0.5)
                    : new Vec3(0.5, 4.5, 0.5));
                player.teleportTo(feet.x, feet.y, feet.z);
                Checks.equal(helper, player.blockPosition(), ladder,
                    "the block the player is in under " + gravity);
                Checks.check(helper, player.onClimbable(),
                    "reachable: the player is on the ladder under " + gravity);
                // A world-up move has no local rise under these gravities, so
                // counting the local y would miss the climb.
                Checks.check(helper, RotationUtil.vecWorldToPlayer(0.0, 0.5, 0.0, gravity).y <= 0.0,
                    "reachable: the local frame reads no rise for a world-up move under " + gravity);

                // A 0.5-block rise along world up is 50 cm of climbing.
                int before = player.getStats().getValue(climb);
                // The move is given in world coordinates, so 0.5 along world y counts as 50 cm; a
                // count taken from the local rise would give 0 under both gravities.
                player.checkMovementStatistics(0.0, 0.5, 0.0);
                int gained = player.getStats().getValue(climb) - before;
                Checks.check(helper, gained == 50,
                    "climb statistic for a 0.5 world-up move under " + gravity + ": expected 50 cm, got " + gained);
            }
            helper.succeed();
        } finally {
            PlayerTests.leave(helper, player);
        }
    }

    /**
     * A dropped item starts at the eye less 0.3 along local up, its throw
     * velocity is the upright throw turned from local to world, and in flight
     * it falls with vanilla's world gravity and drag. An upright player
     * dropping with the same seed is the reference.
     */
    static void droppedItemLeavesFromTheEyeAndFallsDown(GameTestHelper helper) {
        float yRot = 180.0f;
        float xRot = 0.0f;
        // Both randoms are reseeded with this value right before each drop, so both draw the same
        // random spread.
        long seed = 20261004L;
        ServerPlayer shifted = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 3.0, 0.5));
        // The upright player stands three blocks away in z so the two bodies do not overlap.
        ServerPlayer upright = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 3.0, 3.5));
        ItemEntity thrown;
        try {
            Checks.check(helper, GravityApi.setGravityDirection(shifted, Direction.EAST),
                "DOWN -> EAST reports a change");
            // Feet at relative x 1.82, so the drop start lands at the
            // relative point (0.5, 4.0, 0.5).
            Vec3 feet = helper.absoluteVec(new Vec3(1.82, 4.0, 0.5));
            shifted.teleportTo(feet.x, feet.y, feet.z);
            // Both droppers share the same look.
            for (ServerPlayer player : new ServerPlayer[] {shifted, upright}) {
                player.setYRot(yRot);
                player.setXRot(xRot);
            }

            // The same seed gives both drops the same random throw.
            shifted.getRandom().setSeed(seed);
            thrown = shifted.createItemStackToDrop(new ItemStack(Items.STONE), false, true);
            upright.getRandom().setSeed(seed);
            ItemEntity reference = upright.createItemStackToDrop(new ItemStack(Items.STONE), false, true);
            Checks.check(helper, thrown != null && reference != null, "both droppers made an item");

            Checks.exact(helper, reference.position(),
                new Vec3(upright.getX(), upright.getEyeY() - 0.30000001192092896, upright.getZ()),
                "upright drop start (vanilla)");
            // Under EAST local up is world -X.
            Vec3 up = RotationUtil.upVector(Direction.EAST);
            Checks.near(helper, thrown.position(),
                shifted.getEyePosition().subtract(up.scale(0.3)), 1.0e-6,
                "shifted drop start: eye - 0.3 * up");
            Checks.near(helper, thrown.position(),
                shifted.position().add(-1.32, 0.0, 0.0), 1.0e-6,
                "shifted drop start: feet + 1.62 - 0.3 along local up (world -X)");
            // The same start in test-relative coordinates.
            Checks.near(helper, thrown.position(),
                helper.absoluteVec(new Vec3(0.5, 4.0, 0.5)), 1.0e-6,
                "shifted drop start, relative (0.5, 4.0, 0.5)");

            // The velocity is the upright one turned from local into world.
            Vec3 rotated = RotationUtil.vecPlayerToWorld(reference.getDeltaMovement(), Direction.EAST);
            // If the upright throw had no component the rotation moves, the exact comparison below
            // would pass for an unrotated throw as well.
            Checks.check(helper, !rotated.equals(reference.getDeltaMovement()),
                "reachable: the rotation changes the upright throw " + reference.getDeltaMovement());
            Checks.exact(helper, thrown.getDeltaMovement(), rotated,
                "shifted throw velocity = upright throw turned local -> world");
            Checks.check(helper, thrown.getDeltaMovement().y > 0.25,
                "the throw goes world-up (local forward under EAST at yaw 180), got "
                    + thrown.getDeltaMovement());
        } finally {
            PlayerTests.leave(helper, shifted);
            PlayerTests.leave(helper, upright);
        }

        // The item is added after both players leave so their removal cannot collide with or pick
        // up the item during its flight.
        Checks.check(helper, helper.getLevel().addFreshEntity(thrown), "the thrown item joined the level");
        // Read before the item ticks, so this is the launch velocity that the flight is replayed
        // from.
        Vec3 start = thrown.getDeltaMovement();
        // 10 ticks later, allowing for the tick the delay starts on, the flight is expected to
        // match a replay of 8 to 12 ticks.
        helper.runAfterDelay(10, () -> {
            Checks.check(helper, thrown.isAlive(), "the item still exists");
            Checks.check(helper, !thrown.onGround(),
                "the item is still in the air, at " + thrown.position());

            // The item falls under world gravity, and its world-X speed does
            // not grow.
            Vec3 now = thrown.getDeltaMovement();
            Checks.check(helper, now.y < start.y,
                "world-Y velocity became more negative: " + start.y + " -> " + now.y);
            Checks.check(helper, Math.abs(now.x) <= Math.abs(start.x),
                "world-X velocity did not grow: " + start.x + " -> " + now.x);

            // Find the tick count after which vanilla flight from `start`
            // (gravity, then drag) gives `now`.
            Vec3 simulated = start;
            int ticks = -1;
            for (int tick = 1; tick <= 20 && ticks < 0; tick++) {
                // Each vanilla item tick applies 0.04 gravity and then a 0.98 drag on all axes;
                // the drag is multiplied as a float, as vanilla does, so the match can hold to
                // 1e-12.
                simulated = simulated.add(0.0, -0.04, 0.0).multiply(0.98f, 0.98f, 0.98f);
                if (Math.abs(simulated.x - now.x) <= 1.0e-12
                    && Math.abs(simulated.y - now.y) <= 1.0e-12
                    && Math.abs(simulated.z - now.z) <= 1.0e-12) {
                    ticks = tick;
                }
            }
            // The 8..12 window leaves room for scheduling around the 10-tick delay while still
            // requiring the exact vanilla sequence.
            Checks.check(helper, ticks >= 8 && ticks <= 12,
                "the velocity " + now + " is vanilla flight from " + start
                    + " after 8..12 ticks, matched after " + ticks + " (item at " + thrown.position() + ")");
            // Discarding the item keeps it from being picked up or lingering in the level after
            // the test.
            thrown.discard();
            helper.succeed();
        });
    }
}
