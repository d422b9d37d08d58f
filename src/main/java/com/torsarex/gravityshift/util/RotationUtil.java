/*
 * Maps vectors, directions and boxes between the world frame and a player frame whose down is a
 * given gravity direction. It also builds the quarter turn that rolls a player across an edge from
 * one gravity to a perpendicular one. The Direction overloads are signed permutations of the
 * components and so stay exact in double precision; the quaternion overloads go through float.
 * rolledLook joins the two halves: it takes a look into world space under the old gravity, turns
 * it, and reads it back under the new gravity.
 */
package com.torsarex.gravityshift.util;

import com.mojang.math.Axis;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class RotationUtil {

    /**
     * Indexed by get3DDataValue and filled once in the static block; the getters hand out copies,
     * so callers cannot alter these tables.
     */
    private static final Quaternionf[] WORLD_TO_PLAYER = new Quaternionf[6];
    private static final Quaternionf[] PLAYER_TO_WORLD = new Quaternionf[6];

    static {
        WORLD_TO_PLAYER[Direction.DOWN.get3DDataValue()] = new Quaternionf();
        WORLD_TO_PLAYER[Direction.UP.get3DDataValue()] = Axis.ZP.rotationDegrees(-180f);
        WORLD_TO_PLAYER[Direction.NORTH.get3DDataValue()] = Axis.XP.rotationDegrees(-90f);
        // JOML's mul composes as this * other, so a transformed vector gets the Y turn first and
        // the X turn second.
        WORLD_TO_PLAYER[Direction.SOUTH.get3DDataValue()] = Axis.XP.rotationDegrees(-90f).mul(Axis.YP.rotationDegrees(-180f));
        WORLD_TO_PLAYER[Direction.WEST.get3DDataValue()] = Axis.XP.rotationDegrees(-90f).mul(Axis.YP.rotationDegrees(-90f));
        WORLD_TO_PLAYER[Direction.EAST.get3DDataValue()] = Axis.XP.rotationDegrees(-90f).mul(Axis.YP.rotationDegrees(-270f));
        for (Direction d : Direction.values()) {
            // The copy matters: conjugate() changes the quaternion in place, so without it the
            // WORLD_TO_PLAYER entry would be inverted too.
            PLAYER_TO_WORLD[d.get3DDataValue()] = new Quaternionf(WORLD_TO_PLAYER[d.get3DDataValue()]).conjugate();
        }
    }
    private RotationUtil(){}
    public static Vec3 vecWorldToPlayer(Vec3 vec, Direction gravity) {
        return vecWorldToPlayer(vec.x, vec.y, vec.z, gravity);
    }

    /**
     * Under NORTH the world vector (0, 0, -1) becomes (0, -1, 0), so world north is local down.
     */
    public static Vec3 vecWorldToPlayer(double x, double y, double z, Direction gravity) {
        return switch (gravity) {
            case DOWN -> new Vec3(x, y, z);
            case UP -> new Vec3(-x, -y, z);
            case NORTH -> new Vec3(x, z, -y);
            case SOUTH -> new Vec3(-x, -z, -y);
            case WEST -> new Vec3(-z, x, -y);
            case EAST -> new Vec3(z, -x, -y);
        };
    }

    public static Vec3 vecPlayerToWorld(Vec3 vec, Direction gravity) {
        return vecPlayerToWorld(vec.x, vec.y, vec.z, gravity);
    }

    /**
     * Inverse of the mapping above, case by case; under WEST the local (0, -1, 0) becomes (-1, 0,
     * 0), so local down is world west.
     */
    public static Vec3 vecPlayerToWorld(double x, double y, double z, Direction gravity) {
        return switch (gravity) {
            case DOWN -> new Vec3(x, y, z);
            case UP -> new Vec3(-x, -y, z);
            case NORTH -> new Vec3(x, -z, y);
            case SOUTH -> new Vec3(-x, -z, -y);
            case WEST -> new Vec3(y, -z, -x);
            case EAST -> new Vec3(-y, -z, x);
        };
    }

    public static Vec3 vecPlayerToWorld(Vec3 vec, Quaternionf playerToWorld) {
        Vector3f out = playerToWorld.transform(new Vector3f((float) vec.x, (float) vec.y, (float) vec.z));
        return new Vec3(out.x, out.y, out.z);
    }

    /**
     * Expects the player-to-world rotation and inverts a conjugated copy, so the caller's
     * quaternion is left unchanged.
     */
    public static Vec3 vecWorldToPlayer(Vec3 vec, Quaternionf playerToWorld) {
        Vector3f out = new Quaternionf(playerToWorld).conjugate()
                .transform(new Vector3f((float) vec.x, (float) vec.y, (float) vec.z));
        return new Vec3(out.x, out.y, out.z);
    }

    public static Vec3 upVector(Direction gravity) {
        return vecPlayerToWorld(0.0, 1.0, 0.0, gravity);
    }

    /**
     * The rotated step vector has components of exactly -1, 0 or 1, so rounding them finds the one
     * matching Direction; Math.round also turns any -0.0 into 0.
     */
    public static Direction dirPlayerToWorld(Direction local, Direction gravity) {
        Vec3 world = vecPlayerToWorld(
                local.getStepX(), local.getStepY(), local.getStepZ(), gravity);
        for (Direction d : Direction.values()) {
            if (d.getStepX() == Math.round(world.x)
                    && d.getStepY() == Math.round(world.y)
                    && d.getStepZ() == Math.round(world.z)) {
                return d;
            }
        }
        throw new IllegalStateException("No world direction for local " + local + " under gravity " + gravity);
    }

    /**
     * Transforming only the two corners works because a signed permutation sends opposite corners
     * to opposite corners, and AABB's constructor re-sorts each axis when signs flip.
     */
    public static AABB boxPlayerToWorld(AABB box, Direction gravity) {
        return new AABB(
                vecPlayerToWorld(box.minX, box.minY, box.minZ, gravity),
                vecPlayerToWorld(box.maxX, box.maxY, box.maxZ, gravity));
    }

    public static AABB boxWorldToPlayer(AABB box, Direction gravity) {
        return new AABB(
                vecWorldToPlayer(box.minX, box.minY, box.minZ, gravity),
                vecWorldToPlayer(box.maxX, box.maxY, box.maxZ, gravity));
    }

    /**
     * Builds the box in the player frame with pos at its local bottom centre, then rotates it.
     * Under WEST, with width 0.6 and height 1.8 at the origin, the box spans x 0 to 1.8 and y and
     * z -0.3 to 0.3.
     */
    public static AABB makeBoxFromDimensions(EntityDimensions dimensions, Direction gravity, Vec3 pos) {
        if (gravity == Direction.DOWN) {
            return dimensions.makeBoundingBox(pos);
        }

        float halfWidth = dimensions.width() / 2.0f;
        AABB localBox = new AABB(-halfWidth, 0, -halfWidth, halfWidth, dimensions.height(), halfWidth);
        return boxPlayerToWorld(localBox, gravity).move(pos);
    }

    /**
     * A box one millionth thick along the local vertical, so after rotation it lies flat in the
     * plane across gravity at the eye.
     */
    public static AABB makeDirectionalEyeBox(Vec3 eyePosition, float width, Direction gravity) {
        AABB localEyeBox = AABB.ofSize(Vec3.ZERO, width, 1.0E-6, width);
        return boxPlayerToWorld(localEyeBox, gravity).move(eyePosition);
    }

    /**
     * Subtracts the new box's centre offset from pos, so a box of the new dimensions under this
     * gravity keeps the old box's centre.
     */
    public static Vec3 getCenterAlignedPosition(AABB previousBoundingBox, EntityDimensions dimensions, Direction gravity) {
        Vec3 relativeCenter = makeBoxFromDimensions(dimensions, gravity, Vec3.ZERO).getCenter();
        return previousBoundingBox.getCenter().subtract(relativeCenter);
    }

    public static Quaternionf getPlayerToWorldQuaternion(Direction gravity) {
        return new Quaternionf(PLAYER_TO_WORLD[gravity.get3DDataValue()]);
    }

    public static Quaternionf getWorldToPlayerQuaternion(Direction gravity) {
        return new Quaternionf(WORLD_TO_PLAYER[gravity.get3DDataValue()]);
    }

    /**
     * Compares |w| with 1 so that q and -q, which are the same rotation, both count as identity.
     */
    public static boolean isIdentityRotation(Quaternionf rotation) {
        double epsilon = 1.0E-5;
        return Math.abs(rotation.x()) < epsilon
                && Math.abs(rotation.y()) < epsilon
                && Math.abs(rotation.z()) < epsilon
                && Math.abs(Math.abs(rotation.w()) - 1.0F) < epsilon;
    }

    private static Vec3 unitVector(Direction direction) {
        return new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    /** the quarter turn about {@code from} x {@code to}, taking the {@code from} direction to {@code to} */
    public static Vec3 quarterTurn(Vec3 vec, Direction from, Direction to) {
        // For perpendicular unit from and to, k is a unit axis and this is Rodrigues' formula at
        // 90 degrees: v becomes k(k·v) + k × v. For DOWN to WEST, k = (0, 0, -1) and (0, 1, 0)
        // becomes (1, 0, 0). A parallel pair gives k = 0 and so a zero result.
        Vec3 k = unitVector(from).cross(unitVector(to));
        return k.scale(k.dot(vec)).add(k.cross(vec));
    }

    /** the quarter turn applied to the corners of {@code box}, about {@code pivot} */
    public static AABB quarterTurnBox(AABB box, Vec3 pivot, Direction from, Direction to) {
        // The pivot is subtracted and added back so the turn is about it and not the origin. For
        // box (1, 1, 0.2) to (1.6, 2.8, 0.8) about (1, 1, 0.5), turning DOWN to WEST, the corners
        // become (1, 1, 0.2) and (2.8, 0.4, 0.8), which AABB sorts into (1, 0.4, 0.2) to (2.8, 1,
        // 0.8).
        Vec3 min = quarterTurn(new Vec3(box.minX, box.minY, box.minZ).subtract(pivot), from, to).add(pivot);
        Vec3 max = quarterTurn(new Vec3(box.maxX, box.maxY, box.maxZ).subtract(pivot), from, to).add(pivot);
        return new AABB(min, max);
    }

    /**
     * the same quarter turn as a quaternion: an axis-angle rotation of PI / 2 about
     * {@code from} x {@code to}
     */
    public static Quaternionf quarterTurnQuaternion(Direction from, Direction to) {
        Vec3 k = unitVector(from).cross(unitVector(to));
        // Same axis as quarterTurn with a positive angle, so it turns the same way, but only to
        // float precision.
        return new Quaternionf().rotationAxis((float) (Math.PI / 2.0), (float) k.x, (float) k.y, (float) k.z);
    }

    /**
     * the look of a player rolled from the {@code from} gravity to {@code to}: the old-frame
     * look in world space, turned by the quarter turn and read back in the new frame
     *
     * @return {yaw, pitch} in degrees, the yaw kept within 180 of the given one
     */
    public static float[] rolledLook(float yaw, float pitch, Direction from, Direction to) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        // The look vector formula in double trigonometry, so the asin and atan2 below recover the
        // angles with little error.
        Vec3 look = new Vec3(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad),
                Math.cos(yawRad) * Math.cos(pitchRad));
        Vec3 world = vecPlayerToWorld(look, from);
        Vec3 local = vecWorldToPlayer(quarterTurn(world, from, to), to);
        // Inverts the look formula: pitch from -y and yaw from atan2(-x, z). The clamp keeps asin
        // defined when rounding pushes y just past ±1.
        float newPitch = (float) Math.toDegrees(Math.asin(Mth.clamp(-local.y, -1.0, 1.0)));
        // For yaw 270, DOWN to WEST, newYaw is about 0, and 270 + wrapDegrees(-270) = 270 + 90 =
        // 360.
        float newYaw = (float) Math.toDegrees(Math.atan2(-local.x, local.z));
        // keep the yaw continuous with the player's own unwrapped one
        return new float[]{yaw + Mth.wrapDegrees(newYaw - yaw), newPitch};
    }
}
