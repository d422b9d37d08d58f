/*
 * Game test that fires a snowball from a player under EAST gravity and checks its spawn point,
 * launch direction and speed, and its motion over the next five level ticks. It runs through
 * PhysicsArena.drive, which receives a cleanup action and a per-tick callback. On tick 0 the
 * callback places the shooter, changes its gravity and fires; on ticks 1 to 4 it only waits; on
 * the next tick it runs the motion checks. Values shared between ticks sit in one-element arrays
 * because the lambdas can only capture effectively final locals.
 */
package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

final class ProjectileTests {
    /**
     * The expected world-Y velocity after five ticks, compared with a 1e-9 tolerance, so it pins
     * the exact per-tick result rather than just a downward trend.
     */
    private static final double SNOWBALL_VY_AFTER_5_TICKS = -1.572044699532556;

    private ProjectileTests() {}

    // =========================================================================
    // Shooting while rotated
    // =========================================================================

    /**
     * Shoots a snowball from a player under EAST gravity at yaw 0 / pitch 0:
     * it spawns 0.1 along local down from the real eye, flies along the look
     * vector (world -Y) at speed 1.5, and then falls under vanilla DOWN gravity.
     */
    static void projectileFromAShiftedPlayer(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL,
                PhysicsArena.CENTRE.subtract(0.0, 0.9, 0.0));
        ServerPlayer player = client.player;
        Snowball[] projectile = {null};
        Vec3[] launchVelocity = {null};

        // Cleanup discards the snowball only if one was spawned, then removes the mock client.
        PhysicsArena.drive(helper, () -> {
                               if (projectile[0] != null) {
                                   projectile[0].discard();
                               }
                               client.leave(helper);
                           },
                           tick -> {
                               if (tick == 0) {
                                   PhysicsArena.reseatUnderDown(player, helper.absoluteVec(PhysicsArena.CENTRE));
                                   Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                                                "DOWN -> EAST reports a change");
                                   // Place the shooter at rest, facing yaw 0 / pitch 0.
                                   Vec3 settled = helper.absoluteVec(new Vec3(9.4, 14.0, 8.5));
                                   player.teleportTo(settled.x, settled.y, settled.z);
                                   // Zeroing the velocity and both rotations makes the look
                                   // vector, and so the launch direction, fixed for the checks
                                   // below.
                                   player.setDeltaMovement(Vec3.ZERO);
                                   player.setYRot(0.0f);
                                   player.setXRot(0.0f);
                                   // The real eye sits 1.62 along LOCAL up.
                                   Vec3 feet = player.position();
                                   // Under EAST the up vector is world -X, so the real eye is 1.62
                                   // toward -X from the feet, not above them.
                                   Vec3 up = RotationUtil.upVector(Direction.EAST);
                                   Vec3 eye = feet.add(up.scale(1.62f));

                                   Vec3 look = player.getLookAngle();
                                   Checks.near(helper, look, new Vec3(0, -1, 0), 1.0e-6,
                                               "look at yaw 0 / pitch 0 under EAST is world -Y");

                                   // Fired at speed 1.5 with zero as the last argument; the launch
                                   // is expected to lie along the look vector within the 1e-4
                                   // tolerance used below.
                                   projectile[0] = Projectile.spawnProjectileFromRotation(
                                           Snowball::new, helper.getLevel(), new ItemStack(Items.SNOWBALL),
                                           player, 0.0f, 1.5f, 0.0f);

                                   // Spawned 0.1 along local DOWN from the eye.
                                   Checks.near(helper, projectile[0].position(), eye.subtract(up.scale(0.1)), 1.0e-6,
                                               "snowball starts 0.1 along local down from the real eye");
                                   launchVelocity[0] = projectile[0].getDeltaMovement();
                                   Checks.near(helper, launchVelocity[0].normalize(), look, 1.0e-4,
                                               "snowball flies along the look vector");
                                   Checks.check(helper, Math.abs(launchVelocity[0].length() - 1.5) <= 1.0e-6,
                                                "launch speed 1.5, got " + launchVelocity[0].length());
                                   // Returning false keeps the test running into later ticks.
                                   return false;
                               }
                               // Ticks 1 to 4 only let the snowball fly; all motion checks run
                               // together on the first tick where this does not return.
                               if (tick < 5) {
                                   return false;
                               }
                               Snowball ball = projectile[0];
                               Checks.check(helper, !ball.isRemoved(),
                                            "the snowball is still flying after 5 level ticks");
                               Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.EAST,
                                            "the shooter is still under EAST gravity");
                               // The snowball has its own DOWN gravity regardless of the shooter's
                               // EAST, which is why it keeps falling along world -Y.
                               Checks.equal(helper, GravityApi.getGravityDirection(ball), Direction.DOWN,
                                            "the snowball's gravity");
                               Vec3 v = ball.getDeltaMovement();
                               // Falling along world -Y under vanilla gravity.
                               Checks.check(helper, v.y < launchVelocity[0].y,
                                            "world-Y velocity more negative than at launch (" + launchVelocity[0].y
                                            + "), got " + v.y);
                               Checks.check(helper, Math.abs(v.y - SNOWBALL_VY_AFTER_5_TICKS) <= 1.0e-9,
                                            "world-Y velocity after 5 ticks of vanilla gravity: "
                                            + SNOWBALL_VY_AFTER_5_TICKS + ", got " + v.y);
                               // Under EAST gravity the shooter accelerates along +X; the snowball
                               // does not, so it gains no +X velocity beyond its launch value.
                               Checks.check(helper, v.x <= launchVelocity[0].x,
                                            "no acceleration along +X beyond the launch value "
                                            + launchVelocity[0].x + ", got " + v.x);
                               // Returning true after the final checks ends the test run.
                               return true;
                           });
    }
}
