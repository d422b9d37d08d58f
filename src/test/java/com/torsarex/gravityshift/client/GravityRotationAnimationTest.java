/*
 * Checks the poses that GravityRotationAnimation.sample gives as gravity changes: none or a
 * settled pose on the first sample, a smooth-step fade after a plain change, a turn about an
 * announced edge after expectRoll, and a plain fade when the announcement is stale or names
 * another direction. Each test feeds one animation made-up nanosecond times, and the first sample
 * seeds its state. Rotations are compared by where they send the six unit vectors.
 */
package com.torsarex.gravityshift.client;

import static com.torsarex.gravityshift.Vectors.assertVec;
import static com.torsarex.gravityshift.Vectors.turn;
import static com.torsarex.gravityshift.client.GravityRotationAnimation.*;
import static net.minecraft.core.Direction.*;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torsarex.gravityshift.util.RotationUtil;

import java.lang.reflect.Field;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class GravityRotationAnimationTest {
    /**
     * The settled rotation under WEST gravity, which every fade here ends on.
     */
    private static final Quaternionf WEST_ROTATION = RotationUtil.getPlayerToWorldQuaternion(WEST);
    // a magnet wrap off the east edge of a block top: DOWN rolls to WEST about the edge at x = 1, y = 64;
    // the feet turned about the edge would land at (1, 63.8, 0.5), the server puts them a little lower
    private static final Vec3 EDGE = new Vec3(1, 64, 0.5), OLD_FEET = new Vec3(1.2, 64, 0.5), NEW_FEET = new Vec3(1, 63.7, 0.5);
    /**
     * JUnit makes a new test instance per method by default, so each test starts from an unsampled
     * animation.
     */
    private final GravityRotationAnimation animation = new GravityRotationAnimation();

    private GravityPose pose(Direction gravity, long now) {
        return animation.sample(gravity, now, 1.8f, NEW_FEET);
    }

    /**
     * Comparing the images of the six unit vectors instead of quaternion components lets q and -q,
     * which are the same rotation, pass as equal.
     */
    private static void assertRotation(Quaternionf expected, Quaternionf actual) {
        for (Direction d : Direction.values()) assertVec(turn(expected, d.getUnitVec3()), turn(actual, d.getUnitVec3()), 1e-5);
    }

    /**
     * Slerps from the identity toward WEST_ROTATION; for example, smooth step at a quarter of the
     * span is 3(0.25)² - 2(0.25)³ = 0.1875 - 0.03125 = 0.15625.
     */
    private static Quaternionf fade(float eased) {
        return new Quaternionf().slerp(WEST_ROTATION, eased);
    }

    @Test
    void firstSampleSettlesWithoutAnimation() {
        // Under DOWN nothing needs turning, so there is no pose. A fresh animation sampled first
        // under WEST is already at the full rotation.
        assertNull(pose(DOWN, 0));
        assertRotation(WEST_ROTATION, new GravityRotationAnimation().sample(WEST, 0, 1.8f, NEW_FEET).easedRotation());
    }

    @Test
    void aDirectionChangeFadesWithSmoothStepAboutTheMiddle() {
        pose(DOWN, 0);
        // At the moment of the change the drawn rotation is still the old, identity one.
        assertRotation(new Quaternionf(), pose(WEST, 1).easedRotation());
        GravityPose quarter = pose(WEST, 1 + DURATION_NANOS / 4);
        assertRotation(fade(0.15625f), quarter.easedRotation());
        // the pivot sits at half height in the new orientation
        assertVec(RotationUtil.vecPlayerToWorld(0, 0.9, 0, WEST), quarter.localToWorld(new Vec3(0, 0.9, 0)), 1e-6);
        // After DURATION_NANOS have passed since the change, the fade has reached the new
        // orientation.
        assertRotation(WEST_ROTATION, pose(WEST, 1 + DURATION_NANOS).easedRotation());
    }

    @Test
    void anAnnouncedRollTurnsAboutTheEdgeIntoTheNewOrientation() {
        pose(DOWN, 0);
        // The announcement has to come before the sample that first sees WEST.
        animation.expectRoll(EDGE, DOWN, WEST, OLD_FEET);
        Vec3 down = new Vec3(0, -1, 0);
        GravityPose start = pose(WEST, 1);
        assertVec(down, turn(start.easedRotation(), down), 1e-5);
        // The local origin starts at the old feet's offset from the new feet, so the body is drawn
        // where it stood before the roll.
        assertVec(OLD_FEET.subtract(NEW_FEET), start.localToWorld(Vec3.ZERO), 1e-5);
        double h = Math.sqrt(0.5);
        // Halfway through, world down has turned 45 degrees toward west.
        assertVec(new Vec3(-h, -h, 0), turn(pose(WEST, 1 + ROLL_NANOS / 2).easedRotation(), down), 1e-5);
        GravityPose end = pose(WEST, ROLL_NANOS);
        assertRotation(WEST_ROTATION, end.easedRotation());
        // At the end of the roll the offset has shrunk to zero, so the feet are drawn at NEW_FEET.
        assertVec(Vec3.ZERO, end.localToWorld(Vec3.ZERO), 1e-5);
    }

    @Test
    void aStaleOrMismatchedAnnouncementIsDroppedForAPlainFade() throws ReflectiveOperationException {
        pose(DOWN, 0);
        // arm the announcement on System.nanoTime's clock longer ago than PENDING_ROLL_NANOS, in place of a sleep
        Field pending = GravityRotationAnimation.class.getDeclaredField("pendingRoll");
        // The announcement's type is looked up from the private field, and its constructor takes
        // the edge, both directions, the old feet and the time it was made.
        var stale = pending.getType().getDeclaredConstructor(Vec3.class, Direction.class, Direction.class, Vec3.class, long.class);
        pending.setAccessible(true);
        stale.setAccessible(true);
        // The extra millisecond keeps the age clearly past the limit.
        pending.set(animation, stale.newInstance(EDGE, DOWN, WEST, OLD_FEET, System.nanoTime() - PENDING_ROLL_NANOS - 1_000_000L));
        pose(WEST, 1);
        // The quarter point matches the plain fade, so the roll was dropped.
        assertRotation(fade(0.15625f), pose(WEST, 1 + DURATION_NANOS / 4).easedRotation());

        GravityRotationAnimation mismatched = new GravityRotationAnimation();
        mismatched.sample(DOWN, 0, 1.8f, NEW_FEET);
        // The announcement names EAST, but gravity turns to WEST, so it does not match.
        mismatched.expectRoll(EDGE, DOWN, EAST, OLD_FEET);
        mismatched.sample(WEST, 1, 1.8f, NEW_FEET);
        assertRotation(fade(0.15625f), mismatched.sample(WEST, 1 + DURATION_NANOS / 4, 1.8f, NEW_FEET).easedRotation());
    }
}
