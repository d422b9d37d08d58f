package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;

/**
 * On a wall and on the ceiling the player walks, jumps, steps onto a slab and
 * is stopped by a full block, all under vanilla's ground physics.
 *
 * <p>The lanes:
 * <ol>
 *   <li><b>Walk.</b> Under EAST, forward input at yaw 0 moves the player down
 *       the east wall (world -Y) by more than 3 blocks in 20 ticks, with the
 *       feet staying on the wall face.</li>
 *   <li><b>Jump.</b> A jump off the wall launches with vanilla's jump speed
 *       along local up, peaks 1.25 blocks off the wall and lands back on
 *       it.</li>
 *   <li><b>Step-up.</b> Under UP on the ceiling, walking along world +Z steps
 *       onto a top slab, 0.5 further from the ceiling.</li>
 *   <li><b>Block.</b> A full block on the ceiling stops the walk, the feet
 *       0.3 before its face.</li>
 * </ol>
 */
final class WallMovementTests {

    /** Launch speed along local up: vanilla's 0.42 along world up. */
    private static final double JUMP_SPEED = 0.42f;
    /** Forward in the player's own frame; at yaw 0 under EAST it is world -Y. */
    private static final Vec3 FORWARD = new Vec3(0, 0, 1);

    private WallMovementTests() {}

    /**
     * Each phase runs once per driven tick; next() resets the tick counter n, so every t check
     * counts ticks within the current phase.
     */
    private enum Phase { START, FALL_EAST, WALK, SETTLE, JUMP, START_UP, FALL_UP, STEP_UP, BLOCKED }

    static void walksJumpsAndStepsOnAWall(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        Vec3 centre = helper.absoluteVec(PhysicsArena.CENTRE);
        // The arena faces the player stands on.
        double eastWall = PhysicsArena.wallFace(helper, Direction.EAST);
        double ceiling = PhysicsArena.wallFace(helper, Direction.UP);
        Vec3 origin = helper.absoluteVec(Vec3.ZERO);

        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL,
            PhysicsArena.CENTRE.subtract(0.0, 0.9, 0.0));
        ServerPlayer player = client.player;

        // Top slabs for the step-up lane and a row of full blocks for the
        // blocked lane, both hanging from the ceiling.
        for (int x = 7; x <= 9; x++) {
            for (int z = 11; z <= 14; z++) {
                // Relative y 15 is the row hanging just below the ceiling, so under UP the slab
                // tops there lie 0.5 further from the ceiling face than the bare ceiling does.
                helper.setBlock(new BlockPos(x, 15, z),
                    Blocks.STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            }
        }
        for (int x = 3; x <= 5; x++) {
            // The stone blocks sit at z 11 in x 3..5, the lane used after the teleport, so the
            // blocked walk meets their face at relative z 11.
            helper.setBlock(new BlockPos(x, 15, 11), Blocks.STONE);
        }

        // Single-element arrays let the tick lambda update state that must persist between ticks.
        Phase[] phase = {Phase.START};
        int[] n = {0};
        int[] mark = {-1};
        double[] apex = {0.0};
        Vec3[] start = {null};
        Vec3[] previous = {null};

        PhysicsArena.drive(helper, () -> client.leave(helper), tick -> {
            int t = n[0]++;
            switch (phase[0]) {
                case START -> {
                    // Reseating under DOWN first gives each gravity change the same starting point
                    // and the same reported change, whatever the previous phase left.
                    PhysicsArena.reseatUnderDown(player, centre);
                    Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                        "DOWN -> EAST reports a change");
                    next(phase, n, Phase.FALL_EAST);
                }
                case FALL_EAST -> {
                    PhysicsArena.simulateTick(player, Vec3.ZERO);
                    if (landedAndSettled(player, t, mark)) {
                        Checks.check(helper,
                            Math.abs(player.getX() - eastWall) <= 1.0e-6,
                            "standing on the east wall: feet x " + eastWall + ", got " + player.getX());
                        // The look is set only after landing, so the yaw and pitch cannot be
                        // altered by the gravity change before forward is checked.
                        player.setYRot(0.0f);
                        player.setXRot(0.0f);
                        Checks.exact(helper, RotationUtil.vecPlayerToWorld(FORWARD, Direction.EAST),
                            new Vec3(0, -1, 0), "forward at yaw 0 under EAST");
                        start[0] = player.position();
                        next(phase, n, Phase.WALK);
                    }
                    Checks.check(helper, t < 40, "landed on the east wall within 40 ticks");
                }
                // ── Walk down the wall. ──
                case WALK -> {
                    PhysicsArena.simulateTick(player, FORWARD);
                    Checks.check(helper, player.onGround(), "walk tick " + t + ": on the ground");
                    Checks.check(helper, Math.abs(player.getX() - eastWall) <= 1.0e-6,
                        "walk tick " + t + ": feet on the wall face x " + eastWall + ", got " + player.getX());
                    Checks.check(helper, Math.abs(player.getZ() - start[0].z) <= 1.0e-6,
                        "walk tick " + t + ": world Z unchanged, got " + (player.getZ() - start[0].z));
                    // t runs 0..19 within this phase, so this is the twentieth walking tick.
                    if (t == 19) {
                        double walked = start[0].y - player.getY();
                        Checks.check(helper, walked > 3.0,
                            "20 ticks of forward input moved the player down the wall (world -Y) by more than 3 blocks, moved " + walked);
                        next(phase, n, Phase.SETTLE);
                    }
                }
                // ── Settle, then jump off the wall. ──
                case SETTLE -> {
                    PhysicsArena.simulateTick(player, Vec3.ZERO);
                    Checks.check(helper, player.onGround(), "settling: on the ground");
                    if (t == 9) {
                        Vec3 before = player.getDeltaMovement();
                        // The velocity is read around the jump to check that it adds only along
                        // local up, which is world -X under EAST.
                        player.jumpFromGround();
                        Vec3 after = player.getDeltaMovement();
                        Checks.check(helper, Math.abs(PhysicsArena.alongUp(after, Direction.EAST) - JUMP_SPEED) <= 1.0e-12,
                            "jump speed along local up " + JUMP_SPEED + ", got " + PhysicsArena.alongUp(after, Direction.EAST));
                        Checks.check(helper, after.y - before.y == 0.0 && after.z - before.z == 0.0,
                            "the jump leaves the velocity across gravity (world Y, Z) unchanged: before "
                                + before + ", after " + after);
                        PhysicsArena.simulateTick(player, Vec3.ZERO);
                        // The apex is tracked from the first airborne tick.
                        apex[0] = eastWall - player.getX();
                        next(phase, n, Phase.JUMP);
                        // next() set n to 0, but one JUMP tick already ran above, so counting
                        // restarts at 1 and the 30-tick limit covers it.
                        n[0] = 1; // the tick above already counts
                    }
                }
                case JUMP -> {
                    PhysicsArena.simulateTick(player, Vec3.ZERO);
                    apex[0] = Math.max(apex[0], eastWall - player.getX());
                    if (player.onGround()) {
                        // Vanilla's 0.42 jump under 0.08 gravity and 0.98 drag peaks at about 1.25
                        // blocks, the same height off the wall as a jump off the floor.
                        Checks.check(helper, Math.abs(apex[0] - 1.25) <= 0.01,
                            "jump apex 1.25 +- 0.01 blocks off the wall, got " + apex[0]);
                        Checks.check(helper, Math.abs(player.getX() - eastWall) <= 1.0e-6,
                            "landed back on the east wall face x " + eastWall + ", got " + player.getX());
                        next(phase, n, Phase.START_UP);
                    }
                    Checks.check(helper, t < 30, "landed back on the wall within 30 ticks of the jump");
                }
                // ── Under UP on the ceiling. ──
                case START_UP -> {
                    PhysicsArena.reseatUnderDown(player, centre);
                    Checks.check(helper, GravityApi.setGravityDirection(player, Direction.UP),
                        "DOWN -> UP reports a change");
                    // landedAndSettled clears the mark when it returns true, so this only guards
                    // against a mark left behind if the east landing ended some other way.
                    mark[0] = -1;
                    next(phase, n, Phase.FALL_UP);
                }
                case FALL_UP -> {
                    PhysicsArena.simulateTick(player, Vec3.ZERO);
                    if (landedAndSettled(player, t, mark)) {
                        Checks.check(helper, Math.abs(player.getY() - ceiling) <= 1.0e-6,
                            "standing on the ceiling: feet y " + ceiling + ", got " + player.getY());
                        player.setYRot(0.0f);
                        player.setXRot(0.0f);
                        Checks.exact(helper, RotationUtil.vecPlayerToWorld(FORWARD, Direction.UP),
                            new Vec3(0, 0, 1), "forward at yaw 0 under UP");
                        start[0] = player.position();
                        previous[0] = start[0];
                        next(phase, n, Phase.STEP_UP);
                    }
                    Checks.check(helper, t < 40, "landed on the ceiling within 40 ticks");
                }
                // ── Step up onto the slab. ──
                case STEP_UP -> {
                    PhysicsArena.simulateTick(player, FORWARD);
                    double advanced = player.getZ() - previous[0].z;
                    // A tick that made no progress means the player stopped at the slab's edge
                    // instead of stepping onto it.
                    Checks.check(helper, advanced > 0.05,
                        "step-up lane, tick " + t + ": kept walking (+Z), advanced " + advanced);
                    previous[0] = player.position();
                    if (t == 19) {
                        // A top slab fills the half of the block nearest the ceiling, so the
                        // surface under UP is 0.5 from the ceiling face, below it in world y.
                        Checks.check(helper, Math.abs(player.getY() - (ceiling - 0.5)) <= 1.0e-6,
                            "on the slab: feet 0.5 further from the ceiling at y " + (ceiling - 0.5)
                                + ", got " + player.getY());
                        Checks.check(helper, player.onGround(), "on the ground on the slab");
                        // The slab's near face is at relative z 11.
                        double slabNearFace = origin.z + 11.0;
                        Checks.check(helper, player.getBoundingBox().minZ > slabNearFace,
                            "the whole box went past the slab's near edge z " + slabNearFace
                                + ", box minZ " + player.getBoundingBox().minZ);

                        // ── Walk into a full block. ──
                        Vec3 blockLane = helper.absoluteVec(new Vec3(4.5, 16.0, 8.5));
                        player.teleportTo(blockLane.x, blockLane.y, blockLane.z);
                        // The velocity is cleared so momentum from the slab lane does not carry
                        // into the blocked lane.
                        player.setDeltaMovement(Vec3.ZERO);
                        next(phase, n, Phase.BLOCKED);
                    }
                }
                case BLOCKED -> {
                    PhysicsArena.simulateTick(player, FORWARD);
                    if (t == 19) {
                        // The box stops against the block's face at relative
                        // z 11, so the feet stop 0.3 before it.
                        double stop = origin.z + 11.0 - 0.3;
                        Checks.check(helper, Math.abs(player.getZ() - stop) <= 1.0e-6,
                            "a full block stops the walk: feet z " + stop + ", got " + player.getZ());
                        Checks.check(helper, Math.abs(player.getY() - ceiling) <= 1.0e-6,
                            "still on the ceiling at y " + ceiling + ", got " + player.getY());
                        // Returning true ends the drive, which runs the leave callback given to
                        // it.
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Resets the tick counter along with the phase so that every phase counts its own ticks from
     * 0.
     */
    private static void next(Phase[] phase, int[] n, Phase to) {
        phase[0] = to;
        n[0] = 0;
    }

    /** True two ticks after the player first touches the ground; then clears the mark. */
    private static boolean landedAndSettled(ServerPlayer player, int t, int[] mark) {
        if (mark[0] < 0 && player.onGround()) {
            mark[0] = t;
        }
        if (mark[0] >= 0 && t >= mark[0] + 2) {
            mark[0] = -1;
            return true;
        }
        return false;
    }
}
