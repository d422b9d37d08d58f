/*
 * Pins down PlacementFacing with fixed cases. Each case gives a result or axis in the player's
 * local frame, a look vector and a gravity direction, and checks the world Direction, yaw or array
 * that comes back.
 */
package com.torsarex.gravityshift.physics;

import static net.minecraft.core.Direction.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PlacementFacingTest {
    @Test
    void horizontalKeepsAHorizontalResultAndBreaksAVerticalOneAlongGravity() {
        // under NORTH gravity local WEST stays WEST, local NORTH points world UP
        assertEquals(WEST, PlacementFacing.horizontal(WEST, new Vec3(0, 0, 1), NORTH));
        // Under NORTH gravity a local NORTH result would be world UP, so the sign of the look's z
        // picks the answer instead: z = -0.5 gives NORTH.
        assertEquals(NORTH, PlacementFacing.horizontal(NORTH, new Vec3(0, 0.3, -0.5), NORTH));
        // The same case with z = +0.5 gives SOUTH, and the shared 0.3 upward component does not
        // change the choice.
        assertEquals(SOUTH, PlacementFacing.horizontal(NORTH, new Vec3(0, 0.3, 0.5), NORTH));
        // A look with no z component is a tie, and the tie goes to NORTH, the gravity direction
        // itself.
        assertEquals(NORTH, PlacementFacing.horizontal(NORTH, new Vec3(1, 0, 0), NORTH));
    }

    @Test
    void yawUnderUpGravityIsMirrored() {
        // Under UP gravity, a yaw of 37 with a look along +z comes back as -37.
        assertEquals(-37f, PlacementFacing.yaw(37f, new Vec3(0, 0, 1), UP));
    }

    @Test
    void toWorldConvertsInPlace() {
        Direction[] directions = Direction.values();
        // Direction.values() returns a fresh array on each call, so converting it in place leaves
        // the enum's own order untouched, and the very same array must come back.
        assertSame(directions, PlacementFacing.toWorld(directions, EAST));
        // Input in enum order DOWN, UP, NORTH, SOUTH, WEST, EAST becomes EAST, WEST, UP, DOWN,
        // NORTH, SOUTH under EAST gravity, so local down is world EAST.
        assertArrayEquals(new Direction[]{EAST, WEST, UP, DOWN, NORTH, SOUTH}, directions);
    }

    @Test
    void facingAlongFollowsTheSignAndTiesToGravityOnlyOnItsAxis() {
        // Only the sign of the component on the asked axis counts: z = +0.3 gives SOUTH.
        assertEquals(SOUTH, PlacementFacing.facingAlong(Axis.Z, new Vec3(0, 0, 0.3), UP));
        // The y component of -0.2 gives DOWN, even though the z component of 1 is larger.
        assertEquals(DOWN, PlacementFacing.facingAlong(Axis.Y, new Vec3(0, -0.2, 1), UP));
        // A zero component on the Y axis is a tie, and because UP gravity lies on that axis the
        // answer is UP.
        assertEquals(UP, PlacementFacing.facingAlong(Axis.Y, new Vec3(1, 0, 0), UP));
        assertEquals(EAST, PlacementFacing.facingAlong(Axis.X, new Vec3(0, 1, 0), EAST));
        // With x at zero and UP gravity off the X axis, the tie gives WEST rather than EAST as in
        // the case above.
        assertEquals(WEST, PlacementFacing.facingAlong(Axis.X, new Vec3(0, 1, 0), UP));
    }
}
