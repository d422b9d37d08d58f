package com.torsarex.gravityshift.physics;

import com.torsarex.gravityshift.util.RotationUtil;

import it.unimi.dsi.fastutil.floats.FloatArraySet;
import it.unimi.dsi.fastutil.floats.FloatArrays;
import it.unimi.dsi.fastutil.floats.FloatSet;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Collision in the player's local frame, resolved one local axis at a time
 * against world-space shapes.
 */
public final class LocalCollision {
    private LocalCollision() {}

    /**
     * Resolves {@code localMovement} against collision shapes. An empty shape
     * list returns the movement unchanged.
     */
    public static Vec3 collideWithShapes(
            Vec3 localMovement,
            AABB worldBox,
            List<VoxelShape> shapes,
            Direction gravity) {
        // Skips axis ordering and transforms when nothing can collide.
        if (shapes.isEmpty()) {
            return localMovement;
        }
        Vec3 resolved = Vec3.ZERO;
        // Axes are resolved in order, each box offset by the movement already resolved on earlier
        // axes.
        for (Direction.Axis localAxis : Direction.axisStepOrder(localMovement)) {
            double axisMovement = localMovement.get(localAxis);
            if (axisMovement == 0.0) {
                continue;
            }

            Direction world = RotationUtil.dirPlayerToWorld(
                    Direction.fromAxisAndDirection(localAxis, Direction.AxisDirection.POSITIVE), gravity);
            // -1 when the local positive axis maps to a negative world axis.
            double sign = world.getAxisDirection().getStep();
            AABB moved = worldBox.move(RotationUtil.vecPlayerToWorld(resolved, gravity));
            // Shapes.collide works on world axes, so the movement is flipped
            // into the world direction and the result flipped back.
            double collision = Shapes.collide(world.getAxis(), moved, shapes, axisMovement * sign) * sign;
            resolved = resolved.with(localAxis, collision);
        }
        return resolved;
    }

    /**
     * Step-up height candidates in the player's local frame: shape coordinates
     * along local up, relative to the box's local bottom, within
     * {@code [0, maxStepHeight]} and not equal to {@code stepHeightToSkip},
     * sorted ascending.
     */
    public static float[] collectCandidateStepUpHeights(
            AABB worldBox,
            List<VoxelShape> colliders,
            float maxStepHeight,
            float stepHeightToSkip,
            Direction gravity) {
        Direction up = RotationUtil.dirPlayerToWorld(Direction.UP, gravity);
        Direction.Axis worldAxis = up.getAxis();
        double localMinY = localMinY(worldBox, gravity);

        // A set removes duplicate heights shared by several shapes.
        FloatSet set = new FloatArraySet(4);
        int sign = up.getAxisDirection().getStep();
        for (VoxelShape collider : colliders) {
            for (double coord : collider.getCoords(worldAxis)) {
                // Multiplying by sign puts the coordinate on the local up axis before it is made
                // relative, e.g. with up gravity world y 64 becomes -64.
                float relativeCoord = (float) (coord * sign - localMinY);
                // The negated comparison also drops NaN values.
                if (relativeCoord < 0.0f || relativeCoord == stepHeightToSkip || !(relativeCoord <= maxStepHeight)) {
                    continue;
                }
                set.add(relativeCoord);
            }
        }
        float[] sorted = set.toFloatArray();
        // Sorted so callers try the lowest step first.
        FloatArrays.unstableSort(sorted);
        return sorted;
    }

    /** Lowest face of a world box in the player's local frame. */
    public static double localMinY(AABB worldBox, Direction gravity) {
        return RotationUtil.boxWorldToPlayer(worldBox, gravity).minY;
    }

    /** Horizontal distance squared of a local-frame vector. */
    public static double horizontalDistanceSqr(Vec3 local) {
        return local.x * local.x + local.z * local.z;
    }
}
