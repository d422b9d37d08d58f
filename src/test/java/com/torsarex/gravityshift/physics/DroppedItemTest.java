/*
 * For all six gravities, checks that the point where a dropped item starts is the eye position
 * moved 0.3 along the gravity's unit vector, so it is below the eye in the dropper's own frame.
 */
package com.torsarex.gravityshift.physics;

import static com.torsarex.gravityshift.Vectors.assertVec;

import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;

import org.junit.jupiter.api.Test;

class DroppedItemTest {
    @Test
    void startPointIsThreeTenthsBelowTheEyeAlongLocalUp() {
        Entity dropper = EntityTypes.ZOMBIE.create(new MinecraftServer().overworld());
        dropper.setPos(3, 64, -5);
        for (Direction g : Direction.values()) {
            assertVec(dropper.getEyePosition().add(g.getUnitVec3().scale(0.3)),
                    DroppedItem.startPoint(dropper, g), 1e-6);
        }
    }
}
