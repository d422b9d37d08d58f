/*
 * Tests the three steps of DirectionalKnockback on entities in an overworld. One step picks a
 * world vector toward the damage source. Another reduces a vector to a local horizontal direction
 * under a gravity. The last adds knockback to a velocity.
 */
package com.torsarex.gravityshift.physics;

import static com.torsarex.gravityshift.Vectors.assertVec;
import static org.junit.jupiter.api.Assertions.*;

import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DirectionalKnockbackTest {
    @Test
    void worldDirectionTowardSourceFallsBackInOrder() {
        var level = new MinecraftServer().overworld();
        var type = BuiltInRegistries.DAMAGE_TYPE.getOrThrow(DamageTypes.MOB_ATTACK);
        var target = EntityTypes.PIG.create(level);
        // A pig's centre sits 0.45 above its feet, at y 64.45.
        target.setPos(0, 64, 0); // centre (0, 64.45, 0)
        var snowball = EntityTypes.SNOWBALL.create(level);
        snowball.setDeltaMovement(0.5, -0.1, 0.2);
        var attacker = EntityTypes.PIG.create(level);
        attacker.setPos(2, 65, -1);
        Function<DamageSource, Vec3> toward = source -> DirectionalKnockback.worldDirectionTowardSource(target, source, 7, -2);
        // A direct entity that is moving gives its velocity reversed, before any position is used.
        assertVec(new Vec3(-0.5, 0.1, -0.2), toward.apply(new DamageSource(type, snowball, attacker)), 1e-9);
        // A still attacker gives its centre minus the target's: (2, 65.45 - 64.45, -1).
        assertVec(new Vec3(2, 1, -1), toward.apply(new DamageSource(type, attacker, attacker)), 1e-6);
        // A bare source position gives that position minus the target's centre: 64 - 64.45 =
        // -0.45.
        assertVec(new Vec3(3, -0.45, 4), toward.apply(new DamageSource(type, new Vec3(3, 64, 4))), 1e-6);
        // the target as its own direct entity: its position is the source position
        assertVec(new Vec3(0, -0.45, 0), toward.apply(new DamageSource(type, target, target)), 1e-6);
        // With no entity or position, the fallback (7, 0, -2) comes back exactly.
        assertVec(new Vec3(7, 0, -2), toward.apply(new DamageSource(type)), 0);
    }

    @Test
    void localHorizontalDirectionFallsBackThenJitters() {
        RandomSource random = RandomSource.create(42);
        Direction g = Direction.EAST; // world (x, y, z) is local (z, -x, -y)
        // (-4, 0, 1) is local (1, 4, 0); its horizontal part (1, 0, 0) is used, and the second
        // vector is ignored.
        assertVec(new Vec3(1, 0, 0), DirectionalKnockback.localHorizontalDirection(
                new Vec3(-4, 0, 1), new Vec3(0, 3, 0), g, random), 0);
        // (2, 0, 0) is local (0, -2, 0) with no horizontal part, so the second vector, local (0,
        // -5, -3), gives (0, 0, -3).
        assertVec(new Vec3(0, 0, -3), DirectionalKnockback.localHorizontalDirection(
                new Vec3(2, 0, 0), new Vec3(5, 3, 0), g, random), 0);
        for (int i = 0; i < 50; i++) {
            // Both vectors are purely vertical in local terms, so only the random jitter is left.
            Vec3 jitter = DirectionalKnockback.localHorizontalDirection(new Vec3(2, 0, 0), new Vec3(-1, 0, 0), g, random);
            assertTrue(jitter.y == 0 && jitter.horizontalDistanceSqr() >= 1.0e-5F
                    && Math.abs(jitter.x) <= 0.01 && Math.abs(jitter.z) <= 0.01, "a short random jitter, never zero: " + jitter);
        }
    }

    @Test
    void applyKnockbackOnGroundAndInTheAir() {
        // WEST gravity: world (0.2, 0.1, -0.4) is local (0.4, 0.2, -0.1); the push is local -(0.6, 0, 0.8) * power
        Direction g = Direction.WEST;
        Vec3 velocity = new Vec3(0.2, 0.1, -0.4);
        // toward is taken in local terms: its x and z, (3, 4), have length 5, which gives the unit
        // (0.6, 0.8); its y of 7 plays no part.
        Vec3 toward = new Vec3(3, 7, 4);
        // local (-0.1, min(0.4, 0.1 + 0.5), -0.45)
        assertVec(new Vec3(0.4, 0.45, 0.1), DirectionalKnockback.applyKnockback(velocity, toward, 0.5, true, g), 1e-9);
        // local (0.14, 0.1 + 0.1, -0.13)
        assertVec(new Vec3(0.2, 0.13, -0.14), DirectionalKnockback.applyKnockback(velocity, toward, 0.1, true, g), 1e-9);
        // local y 0.2 kept
        assertVec(new Vec3(0.2, 0.45, 0.1), DirectionalKnockback.applyKnockback(velocity, toward, 0.5, false, g), 1e-9);
    }
}
