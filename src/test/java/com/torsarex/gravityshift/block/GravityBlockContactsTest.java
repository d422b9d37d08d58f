/*
 * Drives the shared server tick by tick to check when gravity blocks switch a player's gravity: a
 * fresh touch while walking, the exclusions and a pending teleport that block it, which of several
 * touched faces wins, and when the per-player contact state is replaced. Players and blocks go
 * through a per-test Scratch so that cleanUp leaves the player gone and the blocks air again. Each
 * test uses its own stretch of x so the tests' blocks do not meet.
 */
package com.torsarex.gravityshift.block;

import static net.minecraft.core.Direction.DOWN;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.SOUTH;
import static net.minecraft.core.Direction.UP;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.TestGame;
import com.torsarex.gravityshift.block.GravityContacts.Contact;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Gravity blocks switching a player's gravity each server tick; around x 1200. */
class GravityBlockContactsTest {
    private static final MinecraftServer SERVER = TestGame.SERVER;
    private static final ServerLevel LEVEL = SERVER.overworld();

    /**
     * JUnit makes a new instance for each test, so each test gets its own Scratch.
     */
    private final TestGame.Scratch scratch = new TestGame.Scratch();

    @AfterEach
    void cleanUp() {
        scratch.clear();
    }

    private void set(int x, int y, int z, Block block) {
        scratch.set(new BlockPos(x, y, z), block.defaultBlockState());
    }

    /** A stone floor under y 64 from x {@code fromX} to {@code toX} at z 0. */
    private void floor(int fromX, int toX) {
        // Both ends are included, so floor(1200, 1203) lays four stone blocks.
        for (int x = fromX; x <= toX; x++) {
            set(x, 63, 0, Blocks.STONE);
        }
    }

    private ServerPlayer join(double x) {
        ServerPlayer player = scratch.join("contacts");
        place(player, x);
        return player;
    }

    /** The client accepts what it was sent, then the feet are put at {@code x, 64, 0.5}. */
    private static void place(ServerPlayer player, double x) {
        // Draining the packets first accepts any pending teleport, so the server is not left
        // waiting for an acknowledgement, which would hold off gravity switching.
        TestGame.readPackets(player);
        player.teleportTo(x, 64.0, 0.5);
    }

    /** Walks toward +x for at most 40 ticks until the gravity changes; the new gravity. */
    private static Direction walkEast(ServerPlayer player) {
        // A yaw of -90 faces +x.
        player.setYRot(-90.0F);
        // Stops as soon as gravity leaves DOWN; after 40 ticks without a switch the result is
        // still DOWN.
        for (int tick = 0; tick < 40 && GravityApi.getGravityDirection(player) == DOWN; tick++) {
            // Forward input is set again every tick so the player keeps walking.
            player.zza = 1.0F;
            // Accepting teleports each tick keeps a switch, which may itself teleport, from
            // blocking the next check.
            TestGame.readPackets(player);
            SERVER.tickServer();
        }
        // Cleared so later ticks do not keep walking the player.
        player.zza = 0.0F;
        return GravityApi.getGravityDirection(player);
    }

    @Test
    void walkingIntoAFixedBlockTakesItsDirectionAndIntoAMagnetPullsTowardIt() {
        // The player starts at 1200.5 and walks east into the block's west face at x 1203.
        floor(1200, 1203);
        set(1203, 64, 0, GravityBlocks.fixed(NORTH));
        ServerPlayer player = join(1200.5);
        int sounds = LEVEL.playedSounds().size();
        assertEquals(NORTH, walkEast(player));
        // Exactly one sound for the switch, the amethyst resonance at the player's feet.
        assertEquals(sounds + 1, LEVEL.playedSounds().size());
        Level.PlayedSound sound = LEVEL.playedSounds().getLast();
        assertEquals(SoundEvents.AMETHYST_BLOCK_RESONATE, sound.sound());
        assertEquals(player.position(), sound.position());

        GravityApi.setGravityDirection(player, DOWN);
        place(player, 1200.5);
        // Set directly, not through scratch, as the position is already tracked and is turned back
        // to air at cleanUp.
        LEVEL.setBlock(new BlockPos(1203, 64, 0), GravityBlocks.MAGNET_BLOCK.get().defaultBlockState(), 3);
        // Entered through its west face, the magnet pulls toward itself, so gravity turns EAST.
        assertEquals(EAST, walkEast(player));
    }

    @Test
    void onlyAFreshTouchSwitchesAndNeverWhileExcludedOrAwaitingATeleport() {
        // At x 1210.7 the player's box, 0.3 wide on each side, ends at 1211.0, flush with the west
        // face of the EAST block.
        floor(1208, 1210);
        set(1211, 64, 0, GravityBlocks.fixed(EAST));
        ServerPlayer player = join(1208.5);
        Mob pig = EntityTypes.PIG.create(LEVEL);
        pig.snapTo(1210.7, 64.0, 0.5, 0.0F, 0.0F);
        Runnable[][] exclusions = {
            {() -> player.setShiftKeyDown(true), () -> player.setShiftKeyDown(false)},
            {() -> player.setGameMode(GameType.SPECTATOR), () -> player.setGameMode(GameType.SURVIVAL)},
            {() -> player.setHealth(0.0F), () -> player.setHealth(20.0F)},
            {() -> player.startRiding(pig, true, false), player::stopRiding},
        };
        // Each round: step back to 1208.5 and tick so the face is released, turn the exclusion on
        // and stand flush (no switch), then turn it off while still flush (still no switch, since
        // the touch began while excluded).
        for (Runnable[] exclusion : exclusions) {
            place(player, 1208.5);
            SERVER.tickServer();
            exclusion[0].run();
            place(player, 1210.7);
            SERVER.tickServer();
            assertEquals(DOWN, GravityApi.getGravityDirection(player));
            exclusion[1].run();
            place(player, 1210.7);
            SERVER.tickServer();
            assertEquals(DOWN, GravityApi.getGravityDirection(player), "the face is no longer fresh");
        }

        place(player, 1208.5);
        SERVER.tickServer();
        // A teleport through the connection stays pending until the client accepts it.
        player.connection.teleport(new PositionMoveRotation(new Vec3(1210.7, 64.0, 0.5), Vec3.ZERO, 0.0F, 0.0F),
                Set.of());
        SERVER.tickServer();
        // While the teleport is unaccepted the touch does not switch gravity.
        assertEquals(DOWN, GravityApi.getGravityDirection(player));
        // Accepting the teleport here lets the next tick switch.
        TestGame.readPackets(player);
        SERVER.tickServer();
        assertEquals(EAST, GravityApi.getGravityDirection(player));
    }

    @Test
    void aFloorFaceWinsElseTheFaceMovedIntoHardestThatChangesTheGravity() {
        ServerPlayer player = join(1220.5);
        set(1220, 70, 0, GravityBlocks.fixed(NORTH));
        set(1221, 70, 0, GravityBlocks.fixed(EAST));
        set(1222, 70, 0, GravityBlocks.fixed(SOUTH));
        set(1223, 70, 0, GravityBlocks.fixed(DOWN));
        // Each contact names the block and the face of it being touched; landing is the top face,
        // the floor under feet with gravity DOWN.
        Contact landing = new Contact(new BlockPos(1220, 70, 0), UP);
        Contact east = new Contact(new BlockPos(1221, 70, 0), WEST);
        Contact south = new Contact(new BlockPos(1222, 70, 0), NORTH);
        Contact down = new Contact(new BlockPos(1223, 70, 0), EAST);

        player.setKnownMovement(new Vec3(1.0, -0.2, 0.2));
        // The floor face wins though it comes second in the set.
        assertEquals(landing, GravityBlockContacts.choose(player, ordered(east, landing), DOWN));
        // Moving with x 1.0 and z 0.2, the push into east's west face is harder than into south's
        // north face, so east wins though listed second.
        assertEquals(east, GravityBlockContacts.choose(player, ordered(south, east), DOWN));
        player.setKnownMovement(new Vec3(-1.0, 0.0, 0.2));
        // Moving toward -x, the player is not moving into east's west face, and down would not
        // change a DOWN gravity, so only south is left.
        assertEquals(south, GravityBlockContacts.choose(player, ordered(east, down, south), DOWN));
        // A lone contact that would leave gravity unchanged gives null.
        assertNull(GravityBlockContacts.choose(player, ordered(down), DOWN));
    }

    /**
     * A LinkedHashSet keeps the given order, so the tests control which contact is seen first and
     * show the winner does not depend on it.
     */
    private static Set<Contact> ordered(Contact... contacts) {
        return new LinkedHashSet<>(List.of(contacts));
    }

    @Test
    void logoutDimensionChangeAndCloneDropTheContactState() {
        ServerPlayer player = join(1230.5);
        GravityBlockContacts.State state = GravityBlockContacts.state(player);
        player.teleportTo(SERVER.getLevel(Level.NETHER), 1230.5, 64.0, 0.5, Set.of(), 0.0F, 0.0F, false);
        // Java evaluates the old state before the assignment, so each assertion compares the
        // previous state with the new one and then keeps the new one.
        assertNotSame(state, state = GravityBlockContacts.state(player));
        ServerPlayer clone = SERVER.getPlayerList().respawn(player, true, Entity.RemovalReason.CHANGED_DIMENSION);
        // Tracked so cleanUp removes the clone; the original player was replaced by the respawn.
        scratch.track(clone);
        assertNotSame(state, state = GravityBlockContacts.state(clone));
        SERVER.getPlayerList().remove(clone);
        assertNotSame(state, GravityBlockContacts.state(clone));
    }
}
