package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Pure-maths invariants of the wrap transport: the quarter turn, the rolled box,
 * and the rolled look.
 */
final class WrapMathsTests {

    private WrapMathsTests() {}

    /**
     * Each check below is a spec invariant; any failure stops the test before succeed.
     */
    static void quarterTurnsMatchTheSpec(GameTestHelper helper) {
        // R(old_gravity) == new_gravity and R(old_up) == -new_gravity
        Checks.exact(helper, RotationUtil.quarterTurn(new Vec3(0, 1, 0), Direction.DOWN, Direction.WEST),
                new Vec3(1, 0, 0), "R(old up) for DOWN -> WEST");
        Checks.exact(helper, RotationUtil.quarterTurn(new Vec3(0, -1, 0), Direction.DOWN, Direction.WEST),
                new Vec3(-1, 0, 0), "R(old gravity) for DOWN -> WEST");
        // For DOWN -> WEST the turn axis is down x west = (0, 0, -1), so a vector along z must
        // come out unchanged.
        Checks.exact(helper, RotationUtil.quarterTurn(new Vec3(0, 0, 1), Direction.DOWN, Direction.WEST),
                new Vec3(0, 0, 1), "R keeps the edge axis");
        // every perpendicular pair: the vector turn and the quaternion turn both take from to to
        for (Direction from : Direction.values()) {
            for (Direction to : Direction.values()) {
                // Parallel or opposite directions give a zero cross product and no quarter turn,
                // so same-axis pairs are skipped.
                if (from.getAxis() == to.getAxis()) {
                    continue;
                }
                Vec3 turned = RotationUtil.quarterTurn(unit(from), from, to);
                Checks.exact(helper, turned, unit(to), "R takes " + from + " to " + to);
                // The quaternion is built in floats, hence a near compare here instead of an exact
                // one.
                Vector3f viaQuaternion = RotationUtil.quarterTurnQuaternion(from, to)
                        .transform(new Vector3f(from.getStepX(), from.getStepY(), from.getStepZ()));
                Checks.near(helper, new Vec3(viaQuaternion.x, viaQuaternion.y, viaQuaternion.z), unit(to), 1.0e-6,
                        "quaternion R takes " + from + " to " + to);
            }
        }
        // the spec example: a body box rolled about the pivot (1, 1, 0.5)
        AABB canonical = new AABB(1.0, 1.0, 0.2, 1.6, 2.8, 0.8);
        AABB rolled = RotationUtil.quarterTurnBox(canonical, new Vec3(1.0, 1.0, 0.5),
                Direction.DOWN, Direction.WEST);
        // The max corner sits at (0.6, 1.8, 0.3) from the pivot and turns to (1.8, -0.6, 0.3),
        // giving (2.8, 0.4, 0.8); the min corner stays at (1, 1, 0.2).
        Checks.box(helper, rolled, new AABB(1.0, 0.4, 0.2, 2.8, 1.0, 0.8), 1.0e-9,
                "rolled box of the spec example");
        // rolled look: looking "forward" after a DOWN->WEST roll looks at the new ground;
        // pitch survives the roll; the yaw stays within 180 of the unwrapped input
        float[] look = RotationUtil.rolledLook(-90.0f, 0.0f, Direction.DOWN, Direction.WEST);
        Checks.check(helper, Math.abs(look[0]) < 1.0e-3 && Math.abs(look[1]) < 1.0e-3,
                "rolled look yaw 0 pitch 0, got " + look[0] + ", " + look[1]);
        // directionFromRotation takes pitch first, then yaw, hence the swapped indices.
        Vec3 world = RotationUtil.vecPlayerToWorld(Vec3.directionFromRotation(look[1], look[0]), Direction.WEST);
        Checks.near(helper, world, new Vec3(0.0, -1.0, 0.0), 1.0e-6, "rolled look points world down");
        float[] pitched = RotationUtil.rolledLook(-90.0f, 30.0f, Direction.DOWN, Direction.WEST);
        Checks.check(helper, Math.abs(pitched[1] - 30.0f) < 1.0e-3, "pitch survives the roll, got " + pitched[1]);
        // Yaw 270 is the same look as -90, so the new yaw 0 must come back as 360, not 0.
        float[] unwrapped = RotationUtil.rolledLook(270.0f, 0.0f, Direction.DOWN, Direction.WEST);
        Checks.check(helper, Math.abs(unwrapped[0] - 360.0f) < 1.0e-3,
                "yaw kept within 180 of an unwrapped 270, got " + unwrapped[0]);
        // the rolled look equals the world look, rolled by the quarter turn
        for (Direction from : Direction.values()) {
            for (Direction to : Direction.values()) {
                if (from.getAxis() == to.getAxis()) {
                    continue;
                }
                // An off-axis look makes every component of the vector matter in the compare.
                float[] turned = RotationUtil.rolledLook(37.0f, 20.0f, from, to);
                Vec3 before = RotationUtil.vecPlayerToWorld(exactLook(20.0f, 37.0f), from);
                Vec3 after = RotationUtil.vecPlayerToWorld(exactLook(turned[1], turned[0]), to);
                Checks.near(helper, after, RotationUtil.quarterTurn(before, from, to), 1.0e-5,
                        "rolled look " + from + " -> " + to);
            }
        }
        helper.succeed();
    }

    /** vanilla's Vec3.directionFromRotation without its float32 trig, for exact compares */
    private static Vec3 exactLook(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(yaw);
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    private static Vec3 unit(Direction direction) {
        return new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }
}
