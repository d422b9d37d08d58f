package com.torsarex.gravityshift.physics;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Placement facing selection for players under non-default gravity.
 */
public final class PlacementFacing {
    private PlacementFacing() {}

    /**
     * The world facing for a LOCAL-space direction. If it maps onto a vertical
     * world axis, the sign is read off the look's component along
     * {@code gravity} instead.
     */
    public static Direction horizontal(Direction localFacing, Vec3 worldLook, Direction gravity) {
        Direction world = RotationUtil.dirPlayerToWorld(localFacing, gravity);
        // Horizontal results need no tie-breaking from the look.
        if (world.getAxis().isHorizontal()) {
            return world;
        }
        double alongGravity = worldLook.x * gravity.getStepX()
                + worldLook.y * gravity.getStepY()
                + worldLook.z * gravity.getStepZ();
        // A look with zero component along gravity picks gravity itself.
        return alongGravity >= 0.0 ? gravity : gravity.getOpposite();
    }

    /**
     * The world yaw for a local yaw. With up gravity this is {@code -localYaw}.
     */
    public static float yaw(float localYaw, Vec3 worldLook, Direction gravity) {
        // With up gravity the local-to-world yaw mapping is a mirror.
        if (gravity == Direction.UP) {
            return -localYaw;
        }
        return horizontal(Direction.fromYRot(localYaw), worldLook, gravity).toYRot();
    }

    /**
     * Converts player-local directions to world directions in place and
     * returns the same array.
     */
    public static Direction[] toWorld(Direction[] local, Direction gravity) {
        for (int index = 0; index < local.length; index++) {
            local[index] = RotationUtil.dirPlayerToWorld(local[index], gravity);
        }
        return local;
    }

    /**
     * The facing along {@code axis} picked by the sign of the look's component
     * on it. A zero component on the gravity axis yields {@code gravity}.
     */
    public static Direction facingAlong(Direction.Axis axis, Vec3 worldLook, Direction gravity) {
        double component = axis.choose(worldLook.x, worldLook.y, worldLook.z);
        // Only the gravity axis has a defined tie; any other zero component gives NEGATIVE.
        if (component == 0.0 && gravity.getAxis() == axis) {
            return gravity;
        }
        return Direction.fromAxisAndDirection(
                axis,
                component > 0.0 ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE);
    }
}
