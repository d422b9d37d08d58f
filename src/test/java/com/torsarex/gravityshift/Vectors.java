/*
 * Holds two test helpers: a component-wise vector assertion within a delta that prints both
 * vectors on failure, and a turn of a Vec3 by a JOML quaternion.
 */
package com.torsarex.gravityshift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Assertion and rotation helpers shared by the tests. */
public final class Vectors {
    private Vectors() {}

    public static void assertVec(Vec3 expected, Vec3 actual, double delta) {
        assertArrayEquals(new double[]{expected.x, expected.y, expected.z}, new double[]{actual.x, actual.y, actual.z},
                delta, () -> "expected " + expected + ", was " + actual);
    }

    public static Vec3 turn(Quaternionf rotation, Vec3 v) {
        // The round trip through Vector3f drops to float precision, so compare results of turn
        // with a delta.
        Vector3f out = rotation.transform(new Vector3f((float) v.x, (float) v.y, (float) v.z));
        return new Vec3(out.x, out.y, out.z);
    }
}
