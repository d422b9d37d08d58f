/*
 * Checks that GravityApi.fromAttributeValue rounds a value to the nearest whole number, 2.5 going
 * up, clamps it to 0 through 5, and maps it by Direction's 3D data value.
 */
package com.torsarex.gravityshift;

import static net.minecraft.core.Direction.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class GravityApiTest {
    @Test
    void fromAttributeValueRoundsAndClamps() {
        double[] values = {1, 2.4, 2.5, 2.6, 4.49, -0.4, -1, 7};
        Direction[] expected = {UP, NORTH, SOUTH, SOUTH, WEST, DOWN, DOWN, EAST};
        for (int i = 0; i < values.length; i++) {
            assertEquals(expected[i], GravityApi.fromAttributeValue(values[i]), "value " + values[i]);
        }
    }
}
