/*
 * Exercises player movement under several gravity directions on the shared test server, checking
 * positions and velocities in the player's local frame. Each case builds stone around START with
 * floor or halfBlockOn, joins a player with playerUnder, runs it through landOn, walk or tick, and
 * measures the feet with above. Looping tests call cleanUp at the end of each iteration so the
 * next gravity finds an empty scratch region. One test runs DownScenario once with the mod's
 * class-path entry removed and once on the woven server, and requires equal results.
 */
package com.torsarex.gravityshift.physics;

import static com.torsarex.gravityshift.Vectors.assertVec;
import static net.minecraft.core.Direction.DOWN;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.GravityAttributes;
import com.torsarex.gravityshift.GravityShift;
import com.torsarex.gravityshift.TestGame;
import com.torsarex.gravityshift.util.RotationUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket.Pos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Movement in the player's own frame, through the woven Entity, LivingEntity and Player. */
class MovementTest {
    /**
     * Both directions of the vertical axis and one direction on each horizontal axis.
     */
    private static final Direction[] GRAVITIES = {DOWN, UP, NORTH, EAST};
    /** The block the body starts in, centred on it; this class's region of the shared level. */
    private static final BlockPos START = new BlockPos(2000, 100, 0);
    /** Speed along gravity after a tick from rest: the 0.08 gravity less the 0.98F drag. */
    private static final double FIRST_TICK_FALL_SPEED = 0.0784000015258789;
    /** Forward input at yaw 90, which turns it: local -x. */
    private static final Vec3 FORWARD = new Vec3(-1, 0, 0);

    private final ServerLevel level = TestGame.SERVER.overworld();
    /**
     * Holds what each test sets up; its clear() runs after every test and, through direct cleanUp
     * calls, between gravity iterations.
     */
    private final TestGame.Scratch scratch = new TestGame.Scratch();

    @AfterEach
    void cleanUp() {
        scratch.clear();
    }

    @Test
    void fallsOntoTheWallWalksOnItAndJumpsOff() {
        for (Direction gravity : GRAVITIES) {
            double face = floor(gravity, 3, 4);
            ServerPlayer player = playerUnder(gravity);
            Vec3 start = player.position();
            tick(player, 1);
            // After one tick from rest, the velocity lies entirely along local down, with no
            // sideways part.
            assertVec(new Vec3(0, -FIRST_TICK_FALL_SPEED, 0), local(player.getDeltaMovement(), gravity), 0);
            landOn(player, face, gravity);
            Vec3 fell = local(player.position().subtract(start), gravity);
            // The sideways local components must sum to exactly zero: the fall may not drift
            // across gravity.
            assertEquals(0.0, Math.abs(fell.x) + Math.abs(fell.z), gravity + ": fell along gravity, " + fell);

            // Yaw 90 with forward input moves along FORWARD, local -x, so the walk direction below
            // is that vector turned to the world.
            player.setYRot(90.0F);
            player.zza = 1.0F;
            Vec3 before = player.position();
            tick(player, 10);
            player.zza = 0.0F;
            Vec3 walked = player.position().subtract(before);
            assertTrue(walked.length() > 1.5, gravity + ": walked " + walked);
            assertVec(RotationUtil.vecPlayerToWorld(FORWARD, gravity), walked.normalize(), 1e-6);
            assertEquals(0.0, above(player, face, gravity), 1e-9, gravity + ": stays on the wall");
            assertTrue(player.onGround());

            player.setSprinting(true);
            player.setJumping(true);
            Vec3 takeOff = player.position();
            tick(player, 1);
            player.setJumping(false);
            player.setSprinting(false);
            // The launch tick alone lifts the feet 0.42 off the face.
            assertEquals(0.42F, above(player, face, gravity), 1e-9, gravity + ": jump launch");
            // The sprint boost of 0.2 adds to the walk's 0.12 along forward, local -x.
            assertTrue(local(player.position().subtract(takeOff), gravity).x < -0.3, gravity + ": sprint boost");
            // Ticks until grounded again, at most 30 times, tracking the highest point above the
            // face.
            double apex = 0;
            for (int t = 0; t < 30 && !player.onGround(); t++) {
                tick(player, 1);
                apex = Math.max(apex, above(player, face, gravity));
            }
            assertEquals(1.25, apex, 0.01, gravity + ": apex");
            assertEquals(0.0, above(player, face, gravity), 1e-9, gravity + ": back on the wall");
            // Clears this gravity's floor before the next iteration builds its own.
            cleanUp();
        }
    }

    @Test
    void stepsUpAHalfBlockInItsOwnFrame() {
        for (Direction gravity : GRAVITIES) {
            double face = floor(gravity, 3, 4);
            Direction ahead = ahead(gravity);
            for (int i = 2; i <= 4; i++) {
                // START moved 2 along gravity is the block on the floor, which sits 3 along it.
                // Its half toward gravity makes a 0.5 step, laid 2 to 4 blocks ahead.
                scratch.set(START.relative(gravity, 2).relative(ahead, i), halfBlockOn(gravity));
            }
            ServerPlayer player = playerUnder(gravity);
            landOn(player, face, gravity);
            walk(player, 12);
            // Twelve ticks of walking must end with the feet on top of the step, 0.5 above the
            // floor face.
            assertEquals(0.5, above(player, face, gravity), 1e-9, gravity + ": on the half block");
            assertTrue(player.onGround(), gravity + ": on the ground");
            cleanUp();
        }
    }

    @Test
    void sneakingStopsAtTheWallsEdge() {
        for (Direction gravity : GRAVITIES) {
            // Radius 1 gives a 3 by 3 slab, so its edge ahead lies 1.5 blocks from the landing
            // spot.
            double face = floor(gravity, 3, 1);
            ServerPlayer player = playerUnder(gravity);
            landOn(player, face, gravity);
            Vec3 landed = player.position();
            player.setShiftKeyDown(true);
            walk(player, 25);
            // Only the part of the move along the world direction ahead counts, so sideways drift
            // is ignored.
            double along = player.position().subtract(landed).dot(ahead(gravity).getUnitVec3());
            // The floor ends 1.5 ahead; the 0.6 wide box may hang over by less than its half width.
            assertTrue(along > 1.7 && along < 1.8, gravity + ": held at the edge, moved " + along);
            assertTrue(player.onGround(), gravity + ": still on the wall");
            assertEquals(0.0, above(player, face, gravity), 1e-9);
            cleanUp();
        }
    }

    @Test
    void fallDamageCountsTheFallAlongGravity() {
        for (Direction gravity : GRAVITIES) {
            double face = floor(gravity, 7, 1);
            ServerPlayer player = playerUnder(gravity);
            landOn(player, face, gravity);
            // 5.6 blocks, the landing tick's share included: two points past the 3 safe ones.
            assertEquals(18.0F, player.getHealth(), gravity + ": health after the fall");
            assertTrue(player.getLastDamageSource().is(DamageTypes.FALL));
            // The landing resets the accumulated fall distance.
            assertEquals(0.0, player.fallDistance);

            // A client's reported fall of 7 along gravity, in 0.5 steps, counts once: four points.
            player.setHealth(20.0F);
            Vec3 landed = player.position();
            Vec3 up = RotationUtil.upVector(gravity);
            // Puts the player 7 blocks along local up from its landing spot. The loop then reports
            // 14 moves back down in half-block steps, 6.5 through 0, the last one grounded.
            player.connection.teleport(landed.x + 7 * up.x, landed.y + 7 * up.y, landed.z + 7 * up.z, 0, 0);
            TestGame.readPackets(player);
            for (int step = 13; step >= 0; step--) {
                player.connection.handleMovePlayer(new Pos(landed.add(up.scale(step * 0.5)), step == 0, false));
            }
            // Each reported move is taken as is, ending exactly on the landing spot.
            assertEquals(landed, player.position());
            assertEquals(16.0F, player.getHealth(), gravity + ": health after the client's fall");
            cleanUp();
        }
    }

    @Test
    void blockPositionLiesInsideTheBody() {
        for (Direction gravity : GRAVITIES) {
            ServerPlayer player = playerUnder(gravity);
            Vec3 up = RotationUtil.upVector(gravity);
            // The feet on the face of START that faces along up, the body beside it.
            Vec3 feet = Vec3.atCenterOf(START).add(up.scale(0.5));
            player.teleportTo(feet.x, feet.y, feet.z);
            // The feet lie on the face between START and its neighbour along up. The expected
            // block is that neighbour, where the body is, not START.
            assertEquals(START.relative(gravity.getOpposite()), player.blockPosition(), gravity.toString());
            cleanUp();
        }
    }

    @Test
    void boxEyeAndViewTurnWithGravityAndTheBoxFollowsTheAttribute() {
        ServerPlayer player = playerUnder(DOWN);
        AttributeInstance attribute = player.getAttributes().getInstance(GravityAttributes.GRAVITY_DIRECTION);
        // The stone directly above START is the block the eye comes within 0.1 of.
        scratch.set(START.above(), Blocks.STONE.defaultBlockState());
        for (Direction gravity : GRAVITIES) {
            Vec3 up = RotationUtil.upVector(gravity);
            // The eye 0.1 below the block above START, whatever the gravity.
            Vec3 eye = Vec3.atCenterOf(START).add(0, 0.4, 0);
            Vec3 feet = eye.subtract(up.scale(1.62F));
            player.teleportTo(feet.x, feet.y, feet.z);
            // Sets the attribute directly rather than calling GravityApi.setGravityDirection; the
            // box must still follow it.
            attribute.setBaseValue(GravityApi.toAttributeValue(gravity));
            assertEquals(RotationUtil.makeBoxFromDimensions(player.getDimensions(Pose.STANDING), gravity, feet),
                    player.getBoundingBox(), gravity + ": box");
            assertVec(eye, player.getEyePosition(), 1e-9);
            // Pitch -90 looks straight up in the local frame, so the view must equal world up.
            player.setXRot(-90.0F);
            assertVec(up, player.getViewVector(1.0F), 1e-6);
            // The eye slab lies across up: across a side gravity it reaches the block 0.1 above.
            assertEquals(gravity.getAxis() != Direction.Axis.Y, player.isInWall(), gravity + ": in wall");
        }
    }

    @Test
    void underUpFarAboveTheBuildLimitIsBelowTheWorld() {
        ServerPlayer player = playerUnder(DOWN);
        // top is one above the highest buildable coordinate.
        double top = level.getMaxY() + 1;
        player.teleportTo(2000.5, top + 64.5, 0.5);
        tick(player, 1);
        assertEquals(20.0F, player.getHealth(), "DOWN, 64.5 above the top");
        GravityApi.setGravityDirection(player, UP);
        // Drains the packets sent by the gravity change before teleporting.
        TestGame.readPackets(player);
        player.teleportTo(2000.5, top + 63.5, 0.5);
        tick(player, 1);
        // Under UP, the out-of-world border lies between 63.5 and 64.5 above top. Only the second
        // spot costs the 4 points checked below.
        assertEquals(20.0F, player.getHealth(), "UP, 63.5 above the top");
        player.teleportTo(2000.5, top + 64.5, 0.5);
        tick(player, 1);
        assertEquals(16.0F, player.getHealth(), "UP, 64.5 above the top");
        assertTrue(player.getLastDamageSource().is(DamageTypes.FELL_OUT_OF_WORLD));
    }

    @Test
    void underDownAPlayerMovesExactlyAsTheStandInMovesItWithoutTheMod() throws Exception {
        // The class-path entry the mod's classes were loaded from.
        Path mod = Path.of(GravityShift.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<URL> path = new ArrayList<>();
        // Rebuilds the class path without that entry.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!Path.of(entry).toAbsolutePath().equals(mod)) {
                path.add(Path.of(entry).toUri().toURL());
            }
        }
        // With the platform loader as parent, Minecraft and the test classes are loaded again from
        // the listed entries rather than shared with the current loader.
        try (URLClassLoader unwoven = new URLClassLoader(path.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            // The woven Entity must carry mod methods, and the freshly loaded copy none.
            assertTrue(hasModCode(Entity.class));
            assertFalse(hasModCode(unwoven.loadClass(Entity.class.getName())));
            Class<?> server = unwoven.loadClass(MinecraftServer.class.getName());
            // Runs DownScenario.run reflectively inside the unwoven loader, on a server made by
            // its no-argument constructor. The result is compared by equals with the same scenario
            // run on the shared woven server.
            Object expected = unwoven.loadClass(DownScenario.class.getName()).getMethod("run", server)
                    .invoke(null, server.getConstructor().newInstance());
            assertEquals(expected, DownScenario.run(TestGame.SERVER));
        }
    }

    private static boolean hasModCode(Class<?> type) {
        // Detects mod code by a declared method whose name contains gravityshift; inherited
        // methods are not checked.
        return Arrays.stream(type.getDeclaredMethods()).map(Method::getName).anyMatch(name -> name.contains("gravityshift"));
    }

    /**
     * A stone floor {@code distance} blocks from START along gravity, {@code radius} blocks each
     * way across it; returns the coordinate of its face toward START.
     */
    private double floor(Direction gravity, int distance, int radius) {
        BlockPos centre = START.relative(gravity, distance);
        for (BlockPos pos : BlockPos.betweenClosed(centre.getX() - radius, centre.getY() - radius, centre.getZ() - radius,
                centre.getX() + radius, centre.getY() + radius, centre.getZ() + radius)) {
            // Keeps only the layer of the cube at centre's coordinate on gravity's axis: a square
            // slab of side 2 * radius + 1 across gravity.
            if (pos.get(gravity.getAxis()) == centre.get(gravity.getAxis())) {
                scratch.set(pos, Blocks.STONE.defaultBlockState());
            }
        }
        // The face toward START is the block coordinate for a positive direction and one more for
        // a negative one. Under DOWN with distance 3, centre y is 97 and the face is at 98.
        return centre.get(gravity.getAxis()) + (gravity.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 0 : 1);
    }

    /** The half of a block on the side gravity pulls toward: a step of half a block. */
    private static BlockState halfBlockOn(Direction gravity) {
        // On gravity's axis the shape spans 0.5 to 1 for a positive direction and 0 to 0.5 for a
        // negative one, and it is full on the other axes. DOWN gives the lower slab; EAST gives x
        // from 0.5 to 1.
        Vec3 low = Vec3.ZERO.with(gravity.getAxis(), gravity.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 0.5 : 0);
        Vec3 high = new Vec3(1, 1, 1).with(gravity.getAxis(), low.get(gravity.getAxis()) + 0.5);
        VoxelShape shape = Shapes.box(low.x, low.y, low.z, high.x, high.y, high.z);
        // An anonymous block whose getShape returns the same half box for every state and
        // position.
        return new Block(BlockBehaviour.Properties.of()) {
            @Override
            public VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos) {
                return shape;
            }
        }.defaultBlockState();
    }

    /** A joined player, still, its body centred in START, its gravity then set by the mod's API. */
    private ServerPlayer playerUnder(Direction gravity) {
        ServerPlayer player = scratch.join();
        TestGame.readPackets(player);
        // 99.6 is START's centre, 100.5, less half the 1.8 height of the upright body.
        player.teleportTo(2000.5, 99.6, 0.5);
        player.setDeltaMovement(Vec3.ZERO);
        if (gravity != DOWN) {
            assertTrue(GravityApi.setGravityDirection(player, gravity));
        }
        // Drains the packets from the gravity change so later reads see only what the ticks send.
        TestGame.readPackets(player);
        return player;
    }

    /** Server ticks; before each the client accepts the teleports it was sent. */
    private static void tick(ServerPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) {
            TestGame.readPackets(player);
            // Ticks the whole server, so every player still joined in the level moves too.
            TestGame.SERVER.tickServer();
        }
    }

    private static void walk(ServerPlayer player, int ticks) {
        // Yaw 90 is the rotation FORWARD and ahead are defined for.
        player.setYRot(90.0F);
        player.zza = 1.0F;
        tick(player, ticks);
        player.zza = 0.0F;
    }

    /** Ticks until the player stands on the floor's face, then two more. */
    private static void landOn(ServerPlayer player, double face, Direction gravity) {
        // Gives up after 40 ticks; the assertions below then fail if the player has not landed.
        for (int t = 0; t < 40 && !player.onGround(); t++) {
            tick(player, 1);
        }
        // Two more ticks show the player stays settled on the face.
        tick(player, 2);
        assertTrue(player.onGround(), gravity + ": landed");
        assertEquals(0.0, above(player, face, gravity), 1e-9, gravity + ": feet on the face");
        // At rest on the face, each tick still leaves the one-tick fall speed along local down.
        assertVec(new Vec3(0, -FIRST_TICK_FALL_SPEED, 0), local(player.getDeltaMovement(), gravity), 0);
    }

    /** How far the feet are from the floor's face along up. */
    private static double above(ServerPlayer player, double face, Direction gravity) {
        // Positive means on START's side of the face. Under DOWN the step is -1, so feet at y
        // 98.42 over a face at 98 give (98 - 98.42) * -1 = 0.42.
        return (face - player.position().get(gravity.getAxis())) * gravity.getAxisDirection().getStep();
    }

    /** The world direction forward input takes at yaw 90. */
    private static Direction ahead(Direction gravity) {
        Vec3 forward = RotationUtil.vecPlayerToWorld(FORWARD, gravity);
        // Rounds the turned FORWARD to the nearest axis direction, for placing blocks along it.
        return Direction.getApproximateNearest(forward.x, forward.y, forward.z);
    }

    private static Vec3 local(Vec3 world, Direction gravity) {
        return RotationUtil.vecWorldToPlayer(world, gravity);
    }
}
