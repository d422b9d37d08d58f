/*
 * Game tests that check a player's gravity direction against vanilla physics. The first test turns
 * gravity through every direction and checks the box, eye, look vector and a nearby pig. The
 * second lets the player fall from rest under each direction in turn, tracking the fall tick by
 * tick until it lands. The third checks that other entities keep falling down while the player
 * falls east. Each test first asserts the arena is loaded and joins a survival mock client, and it
 * leaves that client again when it ends.
 */
package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Movement along the player's own down: box, eye and look vector turning with gravity, the fall
 * and landing under every direction, and other entities keeping vanilla gravity.
 */
final class FallPhysicsTests {

    /**
     * Kept as a float so the exact comparison with getEyeHeight and the scaled eye offset use the
     * same float value.
     */
    private static final float EYE_HEIGHT = 1.62F;
    /**
     * Used for two checks: the speed along gravity after one simulated tick from rest, and the
     * speed a landed player keeps each later tick. Both are compared within 1e-12.
     */
    static final double FIRST_TICK_FALL_SPEED = 0.0784000015258789D;

    private FallPhysicsTests() {}

    /**
     * Runs in a single tick, and the finally block removes the pig and the client even when a
     * check throws.
     */
    static void boxEyeAndViewTurnWithGravity(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        Vec3 centre = helper.absoluteVec(PhysicsArena.CENTRE);
        // Feet sit half the 1.8 standing height below the room centre. With the centre at y=c, the
        // box spans c-0.9 to c+0.9 and so is centred on the room.
        Vec3 knownFeet = centre.subtract(0.0D, 0.9D, 0.0D);
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(
                helper, GameType.SURVIVAL, PhysicsArena.CENTRE.subtract(0.0D, 0.9D, 0.0D));
        // Spawned 3 blocks east of the player at the same feet height. The closing distance check
        // (under 5) relies on this offset.
        Entity pig = helper.spawn(EntityTypes.PIG, PhysicsArena.CENTRE.add(3.0D, -0.9D, 0.0D));
        try {
            ServerPlayer player = client.player;
            EntityDimensions dims = player.getDimensions(player.getPose());
            Checks.check(helper, dims.width() == 0.6F && dims.height() == 1.8F,
                    "standing dimensions 0.6 x 1.8, got " + dims.width() + " x " + dims.height());
            Checks.check(helper, player.getEyeHeight() == EYE_HEIGHT,
                    "eye height 1.62, got " + player.getEyeHeight());
            EntityDimensions pigDims = pig.getDimensions(pig.getPose());

            // Each direction starts from the same reseated state, so every turn is a single
            // DOWN-to-gravity transition, not a chain of turns.
            for (Direction gravity : Direction.values()) {
                PhysicsArena.reseatUnderDown(player, centre);   // the known point before each turn
                Checks.near(helper, player.position(), knownFeet, 1e-6,
                        "feet at the known point before turning to " + gravity);
                Vec3 centreBefore = player.getBoundingBox().getCenter();
                Checks.near(helper, centreBefore, centre, 1e-6,
                        "box centre at the room centre before turning to " + gravity);

                // The transition under test.
                if (gravity != Direction.DOWN) {
                    // Skipped for DOWN: after reseating the player is already under DOWN, and this
                    // check demands that a change is reported.
                    Checks.check(helper, GravityApi.setGravityDirection(player, gravity),
                            "DOWN -> " + gravity + " reports a change");
                }
                Checks.equal(helper, GravityApi.getGravityDirection(player), gravity,
                        "gravity after the change");

                // Box: built from the dimensions for the new gravity at the feet, centre kept.
                Vec3 feet = player.position();
                // The expected box comes from the standing dimensions read once under DOWN. This
                // assumes the dimensions themselves do not change with gravity, only their
                // orientation.
                AABB expectedBox = RotationUtil.makeBoxFromDimensions(dims, gravity, feet);
                Checks.box(helper, player.getBoundingBox(), expectedBox, 1e-6, "box under " + gravity);
                Checks.near(helper, player.getBoundingBox().getCenter(), centreBefore, 1e-6,
                        "box centre kept across DOWN -> " + gravity);

                // Eye: the feet plus the gravity-up vector scaled by the float eye height.
                Checks.near(helper, player.getEyePosition(),
                        feet.add(RotationUtil.upVector(gravity).scale(EYE_HEIGHT)), 1e-6,
                        "eye under " + gravity);

                // Look vector: with yaw and pitch pinned at 0, the player-space forward vector
                // turned into the world frame of the active gravity.
                player.setYRot(0.0F);
                // Pinning both rotations makes the expected look vector depend only on the gravity
                // direction.
                player.setXRot(0.0F);
                Checks.near(helper, player.getLookAngle(),
                        RotationUtil.vecPlayerToWorld(0.0D, 0.0D, 1.0D, gravity), 1e-6,
                        "look vector at yaw 0 / pitch 0 under " + gravity);

                // The pig keeps vanilla gravity and its vanilla box whatever the player's gravity;
                // a box turned for the player's gravity would differ from it.
                pig.setPos(pig.position());   // re-place so the box is rebuilt
                Checks.equal(helper, GravityApi.getGravityDirection(pig), Direction.DOWN,
                        "pig gravity while the player is " + gravity);
                // The pig box is built from the pig's own dimensions at its position, with no turn
                // applied.
                AABB vanillaPigBox = pigDims.makeBoundingBox(pig.position());
                Checks.box(helper, pig.getBoundingBox(), vanillaPigBox, 1e-6,
                        "pig box while the player is " + gravity);
                // This guard shows the pig check can tell the two boxes apart. Under DOWN a turned
                // box equals the vanilla one, so the comparison only means something for the other
                // five directions.
                if (gravity != Direction.DOWN) {
                    AABB turnedPigBox = RotationUtil.makeBoxFromDimensions(
                            pigDims, gravity, pig.position());
                    Checks.check(helper, maxCornerDistance(turnedPigBox, vanillaPigBox) > 0.1D,
                            "a pig box turned for " + gravity + " differs from vanilla's");
                }
            }
            Checks.check(helper, pig.distanceTo(player) < 5.0D, "the pig stayed beside the player");
            helper.succeed();
        } finally {
            pig.discard();
            client.leave(helper);
        }
    }

    /**
     * One direction at a time, the player is reseated, turned, dropped, watched until two ticks
     * after landing, and then the next direction starts.
     */
    static void fallsAlongGravityAndLands(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        Vec3 centre = helper.absoluteVec(PhysicsArena.CENTRE);
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(
                helper, GameType.SURVIVAL, PhysicsArena.CENTRE.subtract(0.0D, 0.9D, 0.0D));
        ServerPlayer player = client.player;
        Direction[] order = Direction.values();
        // These are one-element arrays so the tick lambda can change state that lasts between
        // ticks: the direction index, the fall tick counter, the landing tick, the start and the
        // previous position.
        int[] direction = {0};
        int[] fallTick = {0};
        int[] landedAt = {-1};
        Vec3[] start = {null};
        Vec3[] previous = {null};

        PhysicsArena.drive(helper, () -> client.leave(helper), tick -> {
            Direction gravity = order[direction[0]];
            // A fall tick of 0 marks a setup tick. It seats the player, sets gravity, checks that
            // the player is at rest and airborne, records the start point, and simulates nothing.
            if (fallTick[0] == 0) {
                PhysicsArena.reseatUnderDown(player, centre);
                if (gravity != Direction.DOWN) {
                    Checks.check(helper, GravityApi.setGravityDirection(player, gravity),
                            "DOWN -> " + gravity + " reports a change");
                }
                Checks.equal(helper, GravityApi.getGravityDirection(player), gravity,
                        "gravity before the fall");
                Checks.exact(helper, player.getDeltaMovement(), Vec3.ZERO,
                        "velocity at rest before the fall under " + gravity);
                Checks.check(helper, !player.onGround(), "airborne before the fall under " + gravity);
                start[0] = player.position();
                previous[0] = start[0];
                landedAt[0] = -1;
                fallTick[0] = 1;
                return false;
            }
            PhysicsArena.simulateTick(player, Vec3.ZERO);
            // The tick number is read before the increment, so the first simulated tick of each
            // fall has n = 1.
            int n = fallTick[0]++;
            Vec3 position = player.position();
            Vec3 velocity = player.getDeltaMovement();
            Direction.Axis axis = gravity.getAxis();

            // The player keeps its world coordinates off the gravity axis and has no velocity on them.
            for (Direction.Axis cross : Direction.Axis.values()) {
                if (cross != axis) {
                    // The check compares against the start point, not the previous tick, so slow
                    // drift across many ticks also fails.
                    Checks.check(helper, Math.abs(position.get(cross) - start[0].get(cross)) <= 1e-6,
                            "under " + gravity + ", tick " + n + ": world " + cross
                                    + " stays at " + start[0].get(cross) + ", got " + position.get(cross));
                    Checks.check(helper, velocity.get(cross) == 0.0D,
                            "under " + gravity + ", tick " + n + ": no velocity on world " + cross
                                    + ", got " + velocity.get(cross));
                }
            }
            // Movement along the gravity axis never goes against gravity.
            double alongGravity = (position.get(axis) - previous[0].get(axis))
                    * gravity.getAxisDirection().getStep();
            Checks.check(helper, alongGravity >= 0.0D,
                    "under " + gravity + ", tick " + n + ": never moves against gravity, moved " + alongGravity);

            // The first tick of the fall.
            if (n == 1) {
                Checks.check(helper,
                        Math.abs(PhysicsArena.alongUp(velocity, gravity) + FIRST_TICK_FALL_SPEED) <= 1e-12,
                        "under " + gravity + ": speed along gravity after one tick from rest is "
                                + FIRST_TICK_FALL_SPEED + ", got " + (-PhysicsArena.alongUp(velocity, gravity)));
            }

            // Only the first tick on the ground is recorded. Landing on tick 1 fails because the
            // player must fall before it touches the wall.
            if (landedAt[0] < 0 && player.onGround()) {
                landedAt[0] = n;
                Checks.check(helper, n > 1, "under " + gravity + ": did not land before falling (tick " + n + ")");
            }
            if (landedAt[0] > 0) {
                double face = PhysicsArena.gravitySideFace(player.getBoundingBox(), gravity);
                double wall = PhysicsArena.wallFace(helper, gravity);
                Checks.check(helper, Math.abs(face - wall) <= 1e-6,
                        "under " + gravity + ": box face on the gravity side at the wall's inner face "
                                + wall + ", got " + face);
                Checks.check(helper, player.onGround(),
                        "under " + gravity + ", tick " + n + ": stays on the ground after landing");
                // The landing tick itself is excluded, since the player may still move on the tick
                // it arrives.
                if (n > landedAt[0]) {
                    Checks.check(helper, alongGravity == 0.0D,
                            "under " + gravity + ", tick " + n + ": no movement along gravity once landed, moved "
                                    + alongGravity);
                    Checks.check(helper, Math.abs(PhysicsArena.alongUp(velocity, gravity) + FIRST_TICK_FALL_SPEED) <= 1e-12,
                            "under " + gravity + ", tick " + n + ": resting velocity along gravity "
                                    + FIRST_TICK_FALL_SPEED + ", got " + (-PhysicsArena.alongUp(velocity, gravity)));
                }
                // Two ticks after landing, the fall distance is checked and the state resets. The
                // lambda returns true only once the last direction in the order has finished.
                if (n >= landedAt[0] + 2) {
                    Checks.check(helper, Math.abs(position.get(axis) - start[0].get(axis)) > 6.0D,
                            "under " + gravity + ": fell more than 6 blocks, fell "
                                    + Math.abs(position.get(axis) - start[0].get(axis)));
                    fallTick[0] = 0;   // each gravity re-seats and starts from rest
                    direction[0]++;
                    return direction[0] == order.length;
                }
            }
            // This runs on every tick that does not hand over to the next direction, so any single
            // fall is limited to 40 simulated ticks.
            Checks.check(helper, n < 40, "under " + gravity + ": landed within 40 ticks");
            previous[0] = position;
            return false;
        });
    }

    /**
     * Gravity turns east for the player only. After 40 simulated ticks, the player must lie
     * against the east wall while the pig and the item lie on the floor.
     */
    static void onlyThePlayerIsAffected(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        Vec3 centre = helper.absoluteVec(PhysicsArena.CENTRE);
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(
                helper, GameType.SURVIVAL, PhysicsArena.CENTRE.subtract(0.0D, 0.9D, 0.0D));
        ServerPlayer player = client.player;

        // A vanilla-gravity pig and a dropped item, both above the floor.
        Mob pig = helper.spawn(EntityTypes.PIG, new Vec3(4.5D, 6.0D, 4.5D));
        // Goals cleared so the pig does not wander on its own.
        pig.goalSelector.removeAllGoals(goal -> true);
        pig.targetSelector.removeAllGoals(goal -> true);
        Vec3 itemStart = helper.absoluteVec(new Vec3(4.5D, 6.0D, 12.5D));
        // The item starts with zero velocity, so its X can only change if something other than its
        // own downward fall moves it.
        ItemEntity item = new ItemEntity(helper.getLevel(), itemStart.x, itemStart.y, itemStart.z,
                new ItemStack(Items.STONE), 0.0D, 0.0D, 0.0D);
        helper.getLevel().addFreshEntity(item);

        double floor = PhysicsArena.wallFace(helper, Direction.DOWN);
        double eastWall = PhysicsArena.wallFace(helper, Direction.EAST);
        // The starting X values are kept so the final check can show that neither entity moved
        // sideways toward the player's east gravity.
        double pigX = pig.getX();
        double itemX = item.getX();
        Vec3[] start = {null};

        PhysicsArena.drive(helper, () -> {
            pig.discard();
            item.discard();
            client.leave(helper);
        }, tick -> {
            if (tick == 0) {
                PhysicsArena.reseatUnderDown(player, centre);
                Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                        "DOWN -> EAST reports a change");
                start[0] = player.position();
                // Both start above floor + 4.9, so ending exactly on the floor shows that they
                // actually fell.
                Checks.check(helper, pig.getY() > floor + 4.9 && item.getY() > floor + 4.9,
                        "pig and item start 5 blocks above the floor");
                return false;
            }
            PhysicsArena.simulateTick(player, Vec3.ZERO);
            // Only the player is simulated here. The pig and item are left to the level's own
            // ticking, and the checks run once 40 ticks have passed.
            if (tick < 40) {
                return false;
            }
            double playerMoved = player.getX() - start[0].x;
            Checks.check(helper, playerMoved > 2.0D,
                    "the player moved east by more than 2 blocks, moved " + playerMoved);
            Checks.check(helper, Math.abs(player.getBoundingBox().maxX - eastWall) <= 1e-6,
                    "the player rests on the east wall at x " + eastWall + ", box maxX "
                            + player.getBoundingBox().maxX);
            Checks.check(helper, player.onGround(), "the player is on the ground (the east wall)");

            Checks.equal(helper, GravityApi.getGravityDirection(pig), Direction.DOWN, "pig gravity");
            Checks.check(helper, !pig.isRemoved() && !item.isRemoved(), "pig and item still in the world");
            Checks.check(helper, Math.abs(pig.getY() - floor) <= 1e-6,
                    "the pig rests on the floor at y " + floor + ", got " + pig.getY());
            Checks.check(helper, pig.onGround(), "the pig is on the ground");
            Checks.check(helper, Math.abs(pig.getX() - pigX) <= 1e-6,
                    "the pig's X is unchanged at " + pigX + ", got " + pig.getX());
            Checks.check(helper, Math.abs(item.getY() - floor) <= 1e-6,
                    "the item rests on the floor at y " + floor + ", got " + item.getY());
            Checks.check(helper, item.onGround(), "the item is on the ground");
            Checks.check(helper, Math.abs(item.getX() - itemX) <= 1e-6,
                    "the item's X is unchanged at " + itemX + ", got " + item.getX());
            return true;
        });
    }

    /**
     * Returns the largest absolute difference over the six bounds of the two boxes. For example,
     * [0,0,0]–[1,2,1] against [0,0,0]–[2,1,1] differ by 1 on maxX and 1 on maxY, giving 1.
     */
    static double maxCornerDistance(AABB a, AABB b) {
        return Math.max(Math.max(Math.abs(a.minX - b.minX),
                    Math.max(Math.abs(a.minY - b.minY), Math.abs(a.minZ - b.minZ))),
                Math.max(Math.abs(a.maxX - b.maxX),
                    Math.max(Math.abs(a.maxY - b.maxY), Math.abs(a.maxZ - b.maxZ))));
    }

}
