/*
 * Runs the mod's server jobs on the shared TestGame server with mock players whose sent packets
 * are read back: setting gravity through GravityApi, fitting the turned body between walls,
 * reading allowSelfUse from the synced config file, keeping or resetting gravity across death and
 * leaving the End, and suspending gravity while riding or sleeping. Each test builds in its own z
 * row near x 1000, and the scratch is cleared after each one. Order checks pass an earlier match's
 * index as the start of the next search.
 */
package com.torsarex.gravityshift;

import static net.minecraft.core.Direction.DOWN;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsarex.gravityshift.block.GravityBlockContacts;
import com.torsarex.gravityshift.util.RotationUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The gravity API, the config, death, riding and sleeping on the server; around x 1000. */
class ServerJobsTest {
    /**
     * Every test shares TestGame's one server and overworld, hence the separate z rows per test.
     */
    private static final MinecraftServer SERVER = TestGame.SERVER;
    private static final ServerLevel LEVEL = SERVER.overworld();

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own
     * scratch.
     */
    private final TestGame.Scratch scratch = new TestGame.Scratch();

    @AfterEach
    void cleanUp() {
        // Clearing after every test, pass or fail, keeps one test's blocks and players out of the
        // next.
        scratch.clear();
    }

    private ServerPlayer join(String name, Vec3 feet) {
        ServerPlayer player = scratch.join(name);
        // Drains the join's packets, so a test's first read starts after the join.
        TestGame.readPackets(player);
        player.teleportTo(feet.x, feet.y, feet.z);
        return player;
    }

    private void stone(int x, int y, int z) {
        scratch.set(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
    }

    /**
     * Index of the first packet of the type at or after from, or -1 when there is none.
     */
    private static int indexOf(List<Object> sent, Class<?> type, int from) {
        for (int i = from; i < sent.size(); i++) {
            if (type.isInstance(sent.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Whether {@code sent} carries {@code player}'s gravity with the base value of {@code direction}. */
    private static boolean carriesGravity(List<Object> sent, ServerPlayer player, Direction direction) {
        // An attribute update for this player's entity id whose gravity base is the direction's 3D
        // data value, for example 5 for EAST.
        return sent.stream().anyMatch(packet -> packet instanceof ClientboundUpdateAttributesPacket update
                && update.getEntityId() == player.getId() && update.getValues().stream().anyMatch(value ->
                        value.attribute().is(GravityAttributes.GRAVITY_DIRECTION)
                                && value.base() == direction.get3DDataValue()));
    }

    @Test
    void setGravitySyncsTheAttributeThenMovesTheBodyAndAwaitsTheClient() {
        ServerPlayer player = join("api", new Vec3(1000.5, 64.0, 0.5));
        ServerPlayer watcher = join("watcher", new Vec3(1003.5, 64.0, 0.5));
        // A nonzero fall distance, so that the turn resetting it to zero shows.
        player.fallDistance = 7.0;

        assertTrue(GravityApi.setGravityDirection(player, EAST));
        assertEquals(EAST, GravityApi.getGravityDirection(player));
        assertEquals(0.0, player.fallDistance);
        // The box keeps its centre at (1000.5, 64.9, 0.5), 0.9 (half the 1.8 height) above the old
        // feet, and the new feet sit 0.9 east of that centre: x 1001.4, y 64.9.
        Vectors.assertVec(new Vec3(1001.4, 64.9, 0.5), player.position(), 1e-6);
        // The body was moved by teleport, and the wait lasts until TestGame.readPackets reads the
        // position packet, as the check after the read shows.
        assertTrue(GravityBlockContacts.awaitingTeleport(player));
        List<Object> sent = TestGame.readPackets(player);
        int attribute = indexOf(sent, ClientboundUpdateAttributesPacket.class, 0);
        // The attribute update must be sent, and the position packet must come after it.
        assertTrue(carriesGravity(sent, player, EAST) && attribute >= 0, sent::toString);
        assertTrue(indexOf(sent, ClientboundPlayerPositionPacket.class, attribute) > attribute, sent::toString);
        assertFalse(GravityBlockContacts.awaitingTeleport(player));
        assertTrue(carriesGravity(TestGame.readPackets(watcher), player, EAST));

        // Setting the direction already held returns false and sends nothing.
        assertFalse(GravityApi.setGravityDirection(player, EAST));
        assertEquals(List.of(), TestGame.readPackets(player));
    }

    @Test
    void theTurnedBodyFitsStandingThenSwimmingThenCentred() {
        // Walls along x at the body's height: 1001 alone, then 999 and 1001, then 999 to 1001.
        int[][] walls = {{1001}, {999, 1001}, {999, 1000, 1001}};
        // Row 0: the centred box spans x 999.6 to 1001.4 and enters the wall at 1001 by 0.4, so it
        // moves west by 7 steps of 0.0625, 0.4375, leaving max x 1000.9625. Row 1: the one-block
        // gap can't hold the 1.8 long body, so it swims, its 0.6 box centred at 1000.5 with feet
        // at 1000.8. Row 2: nothing fits and the standing box stays centred.
        double[] feetX = {1001.4 - 7 * 0.0625, 1000.8, 1001.4};
        for (int i = 0; i < walls.length; i++) {
            for (int x : walls[i]) {
                stone(x, 64, 10);
                stone(x, 65, 10);
            }
            ServerPlayer player = join("fit" + i, new Vec3(1000.5, 64.0, 10.5));
            assertTrue(GravityApi.setGravityDirection(player, EAST));
            Vectors.assertVec(new Vec3(feetX[i], 64.9, 10.5), player.position(), 1e-6);
            scratch.clear();
        }
    }

    @Test
    void allowSelfUseIsReadFromTheConfigFileAndAReloadResendsTheTreesOnTheServerThread() throws IOException {
        // The file is deleted and the configs reloaded in finally, so later tests run without it.
        Path file = TestGame.CONFIG.resolve("gravityshift-synced.toml");
        ServerPlayer player = join("config", new Vec3(1000.5, 64.0, 20.5));
        try {
            for (boolean allow : new boolean[]{true, false}) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, "allowSelfUse = " + allow + "\n");
                TestGame.LOADER.reloadConfigs();
                assertEquals(allow, GravityConfig.allowSelfUse());
                // The reload itself sends no command tree; the tree is resent only when the server
                // next ticks.
                assertEquals(-1, indexOf(TestGame.readPackets(player), ClientboundCommandsPacket.class, 0));
                SERVER.tickServer();
                List<Object> sent = TestGame.readPackets(player);
                int tree = indexOf(sent, ClientboundCommandsPacket.class, 0);
                // With self use off, either no tree comes or it lacks the gravity command; with it
                // on, the tree must list gravity.
                assertEquals(allow, tree >= 0 && ((ClientboundCommandsPacket) sent.get(tree)).commands().contains("gravity"));
            }
        } finally {
            Files.deleteIfExists(file);
            TestGame.LOADER.reloadConfigs();
        }
    }

    @Test
    void deathKeepsTheDirectionAndRefitsUnderTheRuleElseResetsItButLeavingTheEndKeepsIt() {
        GameRule<Boolean> keep = GravityGameRules.KEEP_GRAVITY_ON_DEATH.get();
        Vec3 spawn = SERVER.getPlayerList().getSpawn();
        Vec3 respawnAt = new Vec3(1000.5, 64.0, 30.5);
        // The finally block restores the old spawn and sets the keep rule back to true, the value
        // this test starts from.
        SERVER.getPlayerList().setSpawn(respawnAt);
        try {
            ServerPlayer dying = join("dying", respawnAt);
            GravityApi.setGravityDirection(dying, UP);
            dying.kill(LEVEL);
            TestGame.readPackets(dying);
            ServerPlayer respawned = SERVER.getPlayerList().respawn(dying, false, Entity.RemovalReason.KILLED);
            // Respawning builds a new ServerPlayer, so it is tracked for the scratch to remove.
            scratch.track(respawned);
            assertEquals(UP, GravityApi.getGravityDirection(respawned));
            List<Object> sent = TestGame.readPackets(respawned);
            // The gravity update is searched for after the respawn packet, and the position packet
            // after that update.
            int gravity = indexOf(sent, ClientboundUpdateAttributesPacket.class,
                    indexOf(sent, ClientboundRespawnPacket.class, 0));
            assertTrue(gravity > 0 && carriesGravity(sent, respawned, UP), sent::toString);
            assertTrue(indexOf(sent, ClientboundPlayerPositionPacket.class, gravity) > gravity, sent::toString);
            // Under UP the feet are at the top of the body, so the refit puts them 1.8 above the
            // spawn, the body spanning y 64 to 65.8.
            Vectors.assertVec(respawnAt.add(0.0, 1.8, 0.0), respawned.position(), 1e-6);

            // With the keep rule off, a death resets the stored direction to DOWN.
            SERVER.getGameRules().set(keep, false, SERVER);
            GravityApi.setGravityDirection(respawned, EAST);
            respawned.kill(LEVEL);
            ServerPlayer reset = SERVER.getPlayerList().respawn(respawned, false, Entity.RemovalReason.KILLED);
            scratch.track(reset);
            assertEquals(DOWN, GravityApi.getOwnGravityDirection(reset));

            GravityApi.setGravityDirection(reset, EAST);
            // True with CHANGED_DIMENSION is the respawn after leaving the End, which keeps EAST
            // even with the rule off.
            ServerPlayer back = SERVER.getPlayerList().respawn(reset, true, Entity.RemovalReason.CHANGED_DIMENSION);
            scratch.track(back);
            assertEquals(EAST, GravityApi.getOwnGravityDirection(back));
        } finally {
            SERVER.getGameRules().set(keep, true, SERVER);
            SERVER.getPlayerList().setSpawn(spawn);
        }
    }

    /** A player joined at {@code feet} with gravity east, its packets read, then seated on a pig there. */
    private ServerPlayer rideAPig(String name, Vec3 feet) {
        ServerPlayer player = join(name, feet);
        Mob pig = EntityTypes.PIG.create(LEVEL);
        pig.snapTo(feet.x, feet.y, feet.z, 0.0F, 0.0F);
        // EAST is stored and its packets drained before mounting, so riding starts from a stored
        // EAST that it suspends.
        assertTrue(GravityApi.setGravityDirection(player, EAST));
        TestGame.readPackets(player);
        assertTrue(player.startRiding(pig, true, false));
        return player;
    }

    @Test
    void ridingAndSleepingSuspendGravityUntilTheEndOfTheTickAfterTheyStop() {
        ServerPlayer player = rideAPig("rider", new Vec3(1000.5, 64.0, 40.5));
        assertEquals(DOWN, GravityApi.getGravityDirection(player));
        SERVER.getCommands().performPrefixedCommand(
                player.createCommandSourceStack().withPermission(LevelBasedPermissionSet.GAMEMASTER), "gravity get");
        Vec3 seated = player.position();
        // A change while seated is stored but moves no body and sends no teleport.
        assertTrue(GravityApi.setGravityDirection(player, NORTH));
        assertEquals(NORTH, GravityApi.getOwnGravityDirection(player));
        assertEquals(seated, player.position());
        List<Object> sent = TestGame.readPackets(player);
        assertEquals(-1, indexOf(sent, ClientboundPlayerPositionPacket.class, 0), sent::toString);
        assertTrue(sent.stream().anyMatch(packet -> packet instanceof ClientboundSystemChatPacket chat
                && chat.content().getString().equals("Your gravity is East, suspended while riding")), sent::toString);

        player.stopRiding();
        assertResumesAtTheEndOfTheTick(player, NORTH);

        player.startSleeping(new BlockPos(1000, 64, 40));
        assertEquals(DOWN, GravityApi.getGravityDirection(player));
        player.stopSleepInBed(false, true);
        assertResumesAtTheEndOfTheTick(player, NORTH);
    }

    @Test
    void aPlayerWhoDismountsAndLeavesInOneTickIsSentNoTeleport() {
        ServerPlayer player = rideAPig("leaver", new Vec3(1000.5, 64.0, 50.5));
        // Drains the mount's packets, so the read after the tick holds only what the tick sent.
        TestGame.readPackets(player);
        // The player dismounts and is removed before the server ticks, so the tick that would turn
        // the body sends it nothing.
        scratch.removePlayers(ServerPlayer::stopRiding);
        SERVER.tickServer();
        assertEquals(-1, indexOf(TestGame.readPackets(player), ClientboundPlayerPositionPacket.class, 0));
    }

    /**
     * The stored direction counts again at once, but the body is turned and the teleport sent only
     * when the server ticks; the teleport's feet then equal the player's, and the box is the one
     * RotationUtil builds for the current pose at those feet.
     */
    private static void assertResumesAtTheEndOfTheTick(ServerPlayer player, Direction stored) {
        assertEquals(stored, GravityApi.getGravityDirection(player));
        assertEquals(-1, indexOf(TestGame.readPackets(player), ClientboundPlayerPositionPacket.class, 0));
        SERVER.tickServer();
        List<Object> sent = TestGame.readPackets(player);
        int teleport = indexOf(sent, ClientboundPlayerPositionPacket.class, 0);
        assertTrue(teleport >= 0, sent::toString);
        Vec3 feet = ((ClientboundPlayerPositionPacket) sent.get(teleport)).change().position();
        assertEquals(feet, player.position());
        AABB turned = RotationUtil.makeBoxFromDimensions(player.getDimensions(player.getPose()), stored, feet);
        assertEquals(turned, player.getBoundingBox());
    }
}
