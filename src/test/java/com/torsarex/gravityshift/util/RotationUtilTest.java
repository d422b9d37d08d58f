/*
 * Checks RotationUtil's conversions against each other rather than against fixed numbers. It
 * covers all six gravity directions for frame changes and all 24 ordered pairs of perpendicular
 * directions for quarter turns. Both the Direction overloads and the JOML Quaternionf overloads
 * are exercised, and each is measured against the other. A tolerance of 0 demands exact agreement,
 * while the small bounds absorb float error wherever a quaternion is applied.
 */
package com.torsarex.gravityshift.util;

import static com.torsarex.gravityshift.Vectors.assertVec;
import static com.torsarex.gravityshift.Vectors.turn;
import static com.torsarex.gravityshift.util.RotationUtil.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BiConsumer;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class RotationUtilTest {
    /**
     * Unequal, nonzero components of mixed sign, so any swapped axis or flipped sign changes the
     * result.
     */
    private static final Vec3 V = new Vec3(0.3, -1.7, 2.9);

    private static void forEachTurn(BiConsumer<Direction, Direction> check) {
        for (Direction from : Direction.values()) {
            for (Direction to : Direction.values()) {
                // Dropping pairs on the same axis removes the same and the opposite direction,
                // which no quarter turn joins, leaving 6 × 4 = 24 pairs.
                if (from.getAxis() != to.getAxis()) check.accept(from, to);
            }
        }
    }

    @Test
    void framesRoundTripAndTheDirectionAndQuaternionFormsAgree() {
        for (Direction g : Direction.values()) {
            // Local down (0, -1, 0) must land exactly on the gravity vector; for example, EAST
            // gives (1, 0, 0).
            assertVec(g.getUnitVec3(), vecPlayerToWorld(0, -1, 0, g), 0);
            Quaternionf toWorld = getPlayerToWorldQuaternion(g);
            // Round trips in both orders must be exact, so the two conversions are precise
            // inverses.
            assertVec(V, vecPlayerToWorld(vecWorldToPlayer(V, g), g), 0);
            assertVec(V, vecWorldToPlayer(vecPlayerToWorld(V, g), g), 0);
            // The quaternion form must match the Direction form to within float error.
            assertVec(vecPlayerToWorld(V, g), vecPlayerToWorld(V, toWorld), 1e-6);
            assertVec(vecWorldToPlayer(V, g), vecWorldToPlayer(V, toWorld), 1e-6);
        }
    }

    @Test
    void quarterTurnFormsAgreeAndTakeFromToTo() {
        Vec3 pivot = new Vec3(5, 64, -3);
        // The box is off-center from the pivot and its sides differ (2.5, 2.8, 1.6), so turning
        // about the wrong point or axis yields other corners.
        AABB box = new AABB(4, 63, -4, 6.5, 65.8, -2.4);
        forEachTurn((from, to) -> {
            Quaternionf q = quarterTurnQuaternion(from, to);
            // The Direction form must carry from's unit vector exactly onto to's.
            assertVec(to.getUnitVec3(), quarterTurn(from.getUnitVec3(), from, to), 0);
            assertVec(to.getUnitVec3(), turn(q, from.getUnitVec3()), 1e-6);
            assertVec(turn(q, V), quarterTurn(V, from, to), 1e-5);
            // opposite corners stay opposite, so the turned box is spanned by the two turned corners
            AABB expected = new AABB(turn(q, box.getMinPosition().subtract(pivot)).add(pivot),
                    turn(q, box.getMaxPosition().subtract(pivot)).add(pivot));
            // The box form must equal the box spanned by the two corners turned about the pivot.
            AABB turned = quarterTurnBox(box, pivot, from, to);
            assertVec(expected.getMinPosition(), turned.getMinPosition(), 1e-5);
            assertVec(expected.getMaxPosition(), turned.getMaxPosition(), 1e-5);
        });
    }

    @Test
    void rolledLookIsTheQuarterTurnedWorldLook() {
        forEachTurn((from, to) -> {
            // The looks include a yaw past 360 (400) and pitches of both signs.
            for (float[] look : new float[][]{{30, 20}, {400, -45}, {-170, 60}}) {
                float[] rolled = rolledLook(look[0], look[1], from, to);
                Vec3 expected = quarterTurn(
                        vecPlayerToWorld(Vec3.directionFromRotation(look[1], look[0]), from), from, to);
                // The rolled look, read in the to frame, must point the same world way as the
                // original look in the from frame after the quarter turn.
                assertVec(expected, vecPlayerToWorld(Vec3.directionFromRotation(rolled[1], rolled[0]), to), 1e-4);
                // A yaw of 400 must stay near 400 rather than wrap to a value more than 180 away.
                assertTrue(Math.abs(rolled[0] - look[0]) <= 180f, "yaw stays within 180 of the given one");
            }
        });
    }
}
