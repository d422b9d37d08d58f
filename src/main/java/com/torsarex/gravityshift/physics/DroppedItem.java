package com.torsarex.gravityshift.physics;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Where dropped items spawn: 0.3 blocks below the eye along the dropper's
 * local up axis.
 */
public final class DroppedItem {
    private DroppedItem() {}

    public static Vec3 startPoint(Entity dropper, Direction gravity) {
        // Offset along local up, so with up gravity the point is 0.3 blocks toward world +Y from
        // the eye.
        return dropper.getEyePosition().subtract(
                RotationUtil.upVector(gravity).scale(0.3F));
    }
}
