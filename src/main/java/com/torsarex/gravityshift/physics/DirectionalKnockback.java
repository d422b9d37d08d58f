/*
 * Turns a hit into a knockback velocity under rotated gravity. worldDirectionTowardSource picks a
 * world vector from the target toward whatever hit it, or attackerTowardSourceHorizontal derives
 * one from the attacker's look. localHorizontalDirection rotates that vector into the target's
 * local frame and keeps only local x and z, with fallbacks for a near-zero result. applyKnockback
 * rotates the current velocity into the same frame, halves it, pushes it away from the source, and
 * rotates the result back to world space.
 */
package com.torsarex.gravityshift.physics;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion;
import net.minecraft.world.phys.Vec3;

/** Knockback directions and impulses resolved in the target's local gravity frame. */
public final class DirectionalKnockback {
    /**
     * Squared-length floor below which a horizontal direction counts as zero, about 0.0032 blocks
     * long.
     */
    private static final double MINIMUM_DIRECTION_LENGTH_SQR = 1.0e-5F;
    /**
     * A squared length of 0.25 means a flat look of length 0.5, that is, a look within 60 degrees
     * of horizontal.
     */
    private static final double MINIMUM_FLAT_LOOK_LENGTH_SQR = 0.25;

    private DirectionalKnockback() {}

    public static Vec3 worldDirectionTowardSource(
            LivingEntity target,
            DamageSource source,
            double xd,
            double zd) {
        Entity direct = source.getDirectEntity();
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        // Rockets and thrown potions point from the target's center to the projectile's position;
        // other projectiles use their reversed flight direction.
        if (direct instanceof FireworkRocketEntity || direct instanceof AbstractThrownPotion) {
            return direct.position().subtract(targetCenter);
        }
        if (direct instanceof Projectile) {
            return direct.getDeltaMovement().reverse();
        }
        if (direct != null && direct != target) {
            return direct.getBoundingBox().getCenter().subtract(targetCenter);
        }
        Vec3 sourcePosition = source.getSourcePosition();
        if (sourcePosition != null) {
            return sourcePosition.subtract(targetCenter);
        }
        // With nothing to locate, the caller's xd and zd are used as a world horizontal vector.
        return new Vec3(xd, 0.0, zd);
    }

    public static Vec3 localHorizontalDirection(
            Vec3 worldToward,
            Vec3 worldFallback,
            Direction gravity,
            RandomSource random) {
        Vec3 local = RotationUtil.vecWorldToPlayer(worldToward, gravity);
        double xd = local.x;
        double zd = local.z;
        // First fallback: the second world vector, rotated into the same local frame.
        if (xd * xd + zd * zd < MINIMUM_DIRECTION_LENGTH_SQR) {
            Vec3 fallback = RotationUtil.vecWorldToPlayer(worldFallback, gravity);
            xd = fallback.x;
            zd = fallback.z;
        }
        // Random jitter of up to ±0.01 per axis is retried until it is long enough, so the
        // returned direction is never below the floor.
        while (xd * xd + zd * zd < MINIMUM_DIRECTION_LENGTH_SQR) {
            xd = (random.nextDouble() - random.nextDouble()) * 0.01;
            zd = (random.nextDouble() - random.nextDouble()) * 0.01;
        }
        return new Vec3(xd, 0.0, zd);
    }

    public static Vec3 applyKnockback(
            Vec3 worldVelocity,
            Vec3 localToward,
            double power,
            boolean onGround,
            Direction gravity) {
        Vec3 local = RotationUtil.vecWorldToPlayer(worldVelocity, gravity);
        // Example: local velocity (0.2,-0.1,0), toward (1,0,0), power 0.4, on ground: x = 0.1 -
        // 0.4 = -0.3, y = min(0.4, -0.05 + 0.4) = 0.35, z = 0.
        Vec3 delta = new Vec3(localToward.x, 0.0, localToward.z).normalize().scale(power);
        double x = local.x / 2.0 - delta.x;
        // Only on the ground does local up receive the power, capped at 0.4; in the air, local y
        // is kept as it is.
        double y = onGround ? Math.min(0.4, local.y / 2.0 + power) : local.y;
        double z = local.z / 2.0 - delta.z;
        return RotationUtil.vecPlayerToWorld(x, y, z, gravity);
    }

    /**
     * Horizontal direction from the target toward the attacker: the reversed
     * flat look when it is long enough, otherwise the positional offset.
     */
    public static Vec3 attackerTowardSourceHorizontal(Entity attacker, Entity target) {
        Vec3 look = attacker.getLookAngle();
        Vec3 toward = new Vec3(-look.x, 0.0, -look.z);
        // The result is not normalized; it passes with a length between 0.5 and 1.
        if (toward.lengthSqr() >= MINIMUM_FLAT_LOOK_LENGTH_SQR) {
            return toward;
        }
        // For a steep look, the world x/z offset from the target to the attacker is used instead.
        return new Vec3(attacker.getX() - target.getX(), 0.0, attacker.getZ() - target.getZ());
    }
}
