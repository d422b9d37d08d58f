/*
 * Checks ProjectileLaunch.launchPoint for a zombie at (3, 64, -5) under all six gravity
 * directions. The expected point is the eye position moved 0.1 along gravity's unit vector, within
 * 1e-6.
 */
package com.torsarex.gravityshift.physics;

import static com.torsarex.gravityshift.Vectors.assertVec;

import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;

import org.junit.jupiter.api.Test;

class ProjectileLaunchTest {
    @Test
    void launchPointIsATenthBelowTheEyeAlongLocalUp() {
        Entity shooter = EntityTypes.ZOMBIE.create(new MinecraftServer().overworld());
        shooter.setPos(3, 64, -5);
        for (Direction g : Direction.values()) {
            // Adding 0.1 times gravity's unit vector puts the point a tenth below the eye,
            // whichever way is down.
            assertVec(shooter.getEyePosition().add(g.getUnitVec3().scale(0.1)),
                    ProjectileLaunch.launchPoint(shooter, g), 1e-6);
        }
    }
}
