/*
 * Gives a shooter's projectile spawn point: the eye position minus 0.1 times RotationUtil.upVector
 * for the given gravity.
 */
package com.torsarex.gravityshift.physics;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ProjectileLaunch {
    private ProjectileLaunch() {}

    public static Vec3 launchPoint(Entity shooter, Direction gravity) {
        return shooter.getEyePosition().subtract(
                RotationUtil.upVector(gravity).scale(0.1F));
    }
}
