package com.torsarex.gravityshift.physics;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Elytra glide in the player's local frame: the movement and look are brought into the frame,
 * glided there as under {@link Direction#DOWN}, and turned back, so a glide under any gravity is
 * the DOWN glide turned with the player.
 */
public final class ElytraFlight {
    private ElytraFlight() {}

    /**
     * One tick of glide for a world-space {@code movement} and {@code look}; {@code pitchRadians} is
     * the player's own pitch and {@code effectiveGravity} the gravity of this tick.
     */
    public static Vec3 updateMovement(Vec3 movement, Vec3 look, float pitchRadians, double effectiveGravity,
            Direction gravity) {
        Vec3 local = glide(RotationUtil.vecWorldToPlayer(movement, gravity),
                RotationUtil.vecWorldToPlayer(look, gravity), pitchRadians, effectiveGravity);
        return RotationUtil.vecPlayerToWorld(local, gravity);
    }

    /** Glide speed: the movement without its part along gravity. */
    public static double horizontalDistance(Vec3 movement, Direction gravity) {
        return RotationUtil.vecWorldToPlayer(movement, gravity).horizontalDistance();
    }

    /**
     * The glide with -y as gravity: the pitch lifts part of gravity, a fall turns into forward speed
     * and a climb spends it, and the movement turns toward the look before drag.
     */
    private static Vec3 glide(Vec3 movement, Vec3 look, float pitch, double gravity) {
        double lookHorizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        double speed = movement.horizontalDistance();
        double lift = Mth.square(Math.cos(pitch));
        double y = movement.y + gravity * (lift * 0.75 - 1.0);
        double x = movement.x;
        double z = movement.z;
        if (lookHorizontal > 0.0) {
            if (y < 0.0) {
                double gained = -y * 0.1 * lift;
                speed += gained;
                y += gained;
            }
            if (pitch < 0.0F) {
                double spent = speed * -Math.sin(pitch) * 0.04;
                speed -= spent;
                y += spent * 3.2;
            }
            x += (look.x / lookHorizontal * speed - x) * 0.1;
            z += (look.z / lookHorizontal * speed - z) * 0.1;
        }
        return new Vec3(x * 0.99F, y * 0.98F, z * 0.99F);
    }
}
