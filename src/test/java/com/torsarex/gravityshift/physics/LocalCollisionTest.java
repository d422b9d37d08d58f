package com.torsarex.gravityshift.physics;

import static com.torsarex.gravityshift.Vectors.assertVec;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.torsarex.gravityshift.util.RotationUtil;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

class LocalCollisionTest {
    /** A shape given by its box in the player's local frame. */
    private static VoxelShape local(double x1, double y1, double z1, double x2, double y2, double z2, Direction g) {
        return Shapes.create(RotationUtil.boxPlayerToWorld(new AABB(x1, y1, z1, x2, y2, z2), g));
    }

    @Test
    void localAxesResolveInStepOrderAgainstWorldShapes() {
        // Local movement (0.8, -0.5, 1.0) resolves Y, then Z, then X: the fall clears the head-height
        // block, the Z move passes beside the corner block, and the X move then stops at it.
        Vec3 movement = new Vec3(0.8, -0.5, 1.0);
        for (Direction g : Direction.values()) {
            List<VoxelShape> shapes = List.of(
                    local(-5, -1, -5, 5, -0.3, 5, g),     // floor
                    local(1.2, -0.3, 1.5, 2.2, 3, 2.5, g), // corner block
                    local(-1, 1.6, 1.2, 1, 3, 2, g));      // head-height block
            AABB box = RotationUtil.boxPlayerToWorld(new AABB(0, 0, 0, 1, 1.8, 1), g);
            assertVec(new Vec3(0.2, -0.3, 1.0), LocalCollision.collideWithShapes(movement, box, shapes, g), 1e-9);
        }
    }

    @Test
    void stepUpCandidatesAreLocalUpHeightsWithinRangeSkippedAndSorted() {
        for (Direction g : new Direction[]{Direction.UP, Direction.EAST}) {
            AABB box = RotationUtil.boxPlayerToWorld(new AABB(5.2, 64, 7.2, 5.8, 65.8, 7.8), g);
            List<VoxelShape> colliders = List.of(
                    local(6, 63, 7, 7, 64, 8, g),         // -1 out, 0
                    local(6, 64.5, 7, 7, 65, 8, g),       // 0.5 = max, 1.0 out
                    local(4, 64.25, 7, 5, 64.375, 8, g),  // 0.25 skipped, 0.375
                    local(5, 63.5, 8, 6, 64.375, 9, g),   // -0.5 out, 0.375 again
                    local(5, 64.125, 6, 6, 66, 7, g));    // 0.125, 2.0 out
            assertArrayEquals(new float[]{0f, 0.125f, 0.375f, 0.5f},
                    LocalCollision.collectCandidateStepUpHeights(box, colliders, 0.5f, 0.25f, g), g.toString());
        }
    }
}
