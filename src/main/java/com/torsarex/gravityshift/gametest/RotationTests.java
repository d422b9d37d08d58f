package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Checks of RotationUtil using fixed inputs with known results.
 */
final class RotationTests {
    private RotationTests() {}

    // =========================================================================
    // RotationUtil invariants
    // =========================================================================

    /** Round trips, table-vs-quaternion agreement and handedness of every
     *  conversion under every orientation. */
    static void rotationRoundTrip(GameTestHelper helper) {
        // The components 1, 2 and 3 all differ, so a swapped or flipped axis shows up in the
        // results.
        Vec3 sample = new Vec3(1.0, 2.0, 3.0);
        for (Direction g : Direction.values()) {
            Vec3 toWorld = RotationUtil.vecPlayerToWorld(sample, g);
            // Round trip.
            Checks.exact(helper, RotationUtil.vecWorldToPlayer(toWorld, g), sample,
                         "world->player(player->world(v)) under " + g);
            // The up vector is the negated gravity.
            Checks.exact(helper, RotationUtil.upVector(g),
                         new Vec3(-g.getStepX(), -g.getStepY(), -g.getStepZ()),
                         "upVector under " + g);
            // X x Y = Z in the player frame, mapped to the world.
            Vec3 cross = RotationUtil.vecPlayerToWorld(1, 0, 0, g)
                    .cross(RotationUtil.vecPlayerToWorld(0, 1, 0, g));
            // An exact match is possible here because the axis images are unit vectors with
            // integer components.
            Checks.exact(helper, cross, RotationUtil.vecPlayerToWorld(0, 0, 1, g),
                         "handedness P2W(x) cross P2W(y) == P2W(z) under " + g);
            // Table and quaternion must agree to float tolerance.
            Vec3 viaQuaternion = RotationUtil.vecPlayerToWorld(sample, RotationUtil.getPlayerToWorldQuaternion(g));
            // The quaternion path works in float, hence the 1e-5 tolerance; the table path is
            // exact.
            Checks.near(helper, viaQuaternion, toWorld, 1.0e-5,
                        "quaternion player->world vs table under " + g);
            // Local UP maps to the opposite of gravity in the world.
            Checks.equal(helper, RotationUtil.dirPlayerToWorld(Direction.UP, g), g.getOpposite(),
                         "local UP in world under " + g);
        }
        helper.succeed();
    }

    /** The body box under EAST gravity, and the re-centring of a standing box
     *  for EAST. */
    static void boxFromDimensions(GameTestHelper helper) {
        Vec3 feet = new Vec3(10.0, 5.0, 10.0);

        // Under EAST the 1.8 height runs along world -X from the feet; the 0.6
        // width is centred on the feet in Y and Z.
        AABB box = RotationUtil.makeBoxFromDimensions(PhysicsArena.STANDING, Direction.EAST, feet);
        // The height runs from x 10 down to 8.2; the width spans 5 ± 0.3 in Y and 10 ± 0.3 in Z.
        Checks.box(helper, box, new AABB(8.2, 4.7, 9.7, 10.0, 5.3, 10.3), 1.0e-6,
                   "0.6 x 1.8 box under EAST at feet (10,5,10)");

        AABB standing = RotationUtil.makeBoxFromDimensions(PhysicsArena.STANDING, Direction.DOWN, feet);
        Vec3 recentred = RotationUtil.getCenterAlignedPosition(standing, PhysicsArena.STANDING, Direction.EAST);
        // The standing box centre is (10, 5.9, 10). Feet for EAST sit 0.9 along +X from that
        // centre, which gives (10.9, 5.9, 10).
        Checks.near(helper, recentred, new Vec3(10.9, 5.9, 10.0), 1.0e-6,
                    "standing box at (10,5,10) re-centred for EAST");
        helper.succeed();
    }
}
