package com.torsarex.gravityshift.gametest;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Assertions whose failure messages report the values they compare. */
final class Checks {
    private Checks() {}

    /** A bare condition: a combined property nobody pre-built for the message. */
    static void check(final GameTestHelper helper, final boolean condition, final String expectation) {
        // The prefix makes a bare condition's failure read as the unmet expectation.
        helper.assertTrue(condition, "expected: " + expectation);
    }

    /** Equality naming the subject, so a failed line reads without the source at hand. */
    static void equal(final GameTestHelper helper, final Object actual, final Object expected, final String what) {
        // Calls equals on expected, so expected must not be null; actual may be.
        helper.assertTrue(expected.equals(actual), what + ": expected " + expected + ", got " + actual);
    }

    /** Exact component-wise equality, reported as such. */
    static void exact(final GameTestHelper helper, final Vec3 actual, final Vec3 expected, final String what) {
        // Plain double comparison, so -0.0 equals 0.0 and NaN never matches.
        final boolean same = actual.x == expected.x && actual.y == expected.y && actual.z == expected.z;
        helper.assertTrue(same, what + ": expected exactly " + expected + ", got " + actual);
    }

    /** Component-wise equality within a named tolerance. */
    static void near(final GameTestHelper helper, final Vec3 actual, final Vec3 expected, final double tolerance,
                     final String what) {
        // Each axis is checked separately, so the tolerance bounds a box per axis, not a distance;
        // e.g. off by 0.1 on every axis passes at tolerance 0.1.
        final boolean close = Math.abs(actual.x - expected.x) <= tolerance
            && Math.abs(actual.y - expected.y) <= tolerance
            && Math.abs(actual.z - expected.z) <= tolerance;
        helper.assertTrue(close, what + ": expected " + expected + " within " + tolerance + ", got " + actual);
    }

    /** Box-wise {@link #near}. */
    static void box(final GameTestHelper helper, final AABB actual, final AABB expected, final double tolerance,
                    final String what) {
        // All six bounds must fall within the tolerance; a shifted box fails even with the same
        // size.
        final boolean close = Math.abs(actual.minX - expected.minX) <= tolerance
            && Math.abs(actual.minY - expected.minY) <= tolerance
            && Math.abs(actual.minZ - expected.minZ) <= tolerance
            && Math.abs(actual.maxX - expected.maxX) <= tolerance
            && Math.abs(actual.maxY - expected.maxY) <= tolerance
            && Math.abs(actual.maxZ - expected.maxZ) <= tolerance;
        helper.assertTrue(close, what + ": expected " + expected + " within " + tolerance + ", got " + actual);
    }
}
