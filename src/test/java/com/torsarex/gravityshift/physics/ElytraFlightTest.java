/*
 * Checks that the elytra glide step and the horizontal distance do not depend on which way gravity
 * points. A glide computed under DOWN and then turned into a gravity's world frame must match the
 * same glide computed directly under that gravity, to 1e-12.
 */
package com.torsarex.gravityshift.physics;

import static com.torsarex.gravityshift.Vectors.assertVec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ElytraFlightTest {
    @Test
    void glideUnderAnyGravityIsTheDownGlideTurned() {
        // falling while looking up: both the lift and the climb terms take part
        Vec3 movement = new Vec3(0.6, -0.4, 0.3);
        Vec3 look = new Vec3(-0.2, 0.5, 0.8);
        float pitch = -0.52f;
        Vec3 down = ElytraFlight.updateMovement(movement, look, pitch, 0.08, Direction.DOWN);
        // This loop includes DOWN itself, where turning the result must leave it unchanged.
        for (Direction g : Direction.values()) {
            assertVec(RotationUtil.vecPlayerToWorld(down, g), ElytraFlight.updateMovement(
                    RotationUtil.vecPlayerToWorld(movement, g), RotationUtil.vecPlayerToWorld(look, g), pitch, 0.08, g), 1e-12);
        }
    }

    @Test
    void horizontalDistanceLeavesOutThePartAlongGravity() {
        for (Direction g : Direction.values()) {
            // Local (3, 7, 4) puts 7 along local up. Only (3, 4) is left across gravity, whose
            // length is 5 under every direction.
            assertEquals(5.0, ElytraFlight.horizontalDistance(RotationUtil.vecPlayerToWorld(3, 7, 4, g), g), 1e-12);
        }
    }
}
