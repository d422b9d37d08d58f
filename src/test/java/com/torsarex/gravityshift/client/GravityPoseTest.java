package com.torsarex.gravityshift.client;

import static com.torsarex.gravityshift.Vectors.assertVec;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GravityPoseTest {
    @Test
    void localToWorldTurnsByTheEasedRotationAboutTheTargetPivotPlusOffset() {
        // pivot: UP turns local (0, 0.9, 0) to (0, -0.9, 0), plus the offset gives (1, 1.1, 3);
        // EAST turns local (x, y, z) to world (-y, -z, x)
        GravityPose pose = new GravityPose(RotationUtil.getPlayerToWorldQuaternion(Direction.EAST),
                RotationUtil.getPlayerToWorldQuaternion(Direction.UP), 0.9f, new Vec3(1, 2, 3));
        assertVec(new Vec3(1, 1.1, 3), pose.localToWorld(new Vec3(0, 0.9, 0)), 1e-6);
        assertVec(new Vec3(0.1, 0.6, 3), pose.localToWorld(new Vec3(0, 1.8, 0.5)), 1e-6);
    }
}
