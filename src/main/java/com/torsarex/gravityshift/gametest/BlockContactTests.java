/*
 * Game-test bodies that check when gravity blocks switch a player's gravity and when they must
 * not. Most tests place blocks, join a simulated client through ClientDriver, and pass a per-tick
 * callback to PhysicsArena.drive; the callback steps the player, asserts with Checks, and returns
 * true once the test has passed. driver.leave is handed over as the cleanup action. Per-test phase
 * and counter state lives in one-element arrays because a lambda can only capture effectively
 * final locals. tieBreak does not walk at all: it calls GravityBlockContacts.choose directly with
 * hand-built contact sets in a fixed iteration order.
 */
package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.block.GravityBlockContacts;
import com.torsarex.gravityshift.block.GravityBlocks;
import com.torsarex.gravityshift.block.GravityContacts;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

final class BlockContactTests {

    /**
     * Feet position at the x/z centre of block column (8, 8), standing on the floor layer at y 0.
     * It is the usual spawn point, and nonPlayersIgnoreBlocks also uses its y as the floor height.
     */
    private static final Vec3 FLOOR_CENTRE = new Vec3(8.5, 1.0, 8.5);

    /**
     * Movement input of one unit along local forward. Because it is relative to the player's yaw,
     * the tests set the yaw before walking.
     */
    private static final Vec3 FORWARD = new Vec3(0.0, 0.0, 1.0);

    private BlockContactTests() {}

    /**
     * The fixed block stands on the floor three blocks east of the spawn, at (11, 1, 8). Yaw -90
     * faces east, so the walk meets the block's west face, and gravity is expected to become the
     * block's own direction within 60 walking ticks.
     */
    static void walkIntoFixed(GameTestHelper helper, Direction direction) {
        ClientDriver.walkUntilGravity(
                helper,
                FLOOR_CENTRE,
                h -> h.setBlock(new BlockPos(11, 1, 8), GravityBlocks.fixed(direction)),
                Direction.DOWN,
                -90.0f ,
                direction,
                60);
    }

    /**
     * Starts in mid-air at y 7.6 under EAST gravity, so the first landing is against the east
     * side. It then walks with yaw 0 into a DOWN block at (15, 4, 8) and expects gravity to return
     * to DOWN within 80 ticks.
     */
    static void downBlockFromTheWall(GameTestHelper helper) {
        ClientDriver.walkUntilGravity(
                helper, new Vec3(8.5, 7.6, 8.5), h -> h.setBlock(new BlockPos(15, 4, 8), GravityBlocks.fixed(Direction.DOWN)),
                Direction.EAST, 0.0f , Direction.DOWN, 80);
    }

    /**
     * Each case puts a magnet where the walk touches the named face and expects gravity opposite
     * that face, pointing toward the magnet. For example, for WEST the magnet is at x 11, east of
     * the spawn, yaw -90 walks east onto its west face, and gravity becomes EAST. The UP and DOWN
     * cases first land under EAST gravity and run for 80 ticks.
     */
    static void magnetFace(GameTestHelper helper, Direction face) {
        switch (face) {
            case WEST -> ClientDriver.walkUntilGravity(
                    helper,
                    FLOOR_CENTRE,
                    h -> h.setBlock(new BlockPos(11, 1, 8), GravityBlocks.MAGNET_BLOCK.get()),
                    Direction.DOWN,
                    -90.0f,
                    Direction.EAST,
                    60);
            case EAST -> ClientDriver.walkUntilGravity(
                    helper,
                    FLOOR_CENTRE,
                    h -> h.setBlock(new BlockPos(5, 1, 8), GravityBlocks.MAGNET_BLOCK.get()),
                    Direction.DOWN,
                    90.0f,
                    Direction.WEST,
                    60);
            case NORTH -> ClientDriver.walkUntilGravity(
                    helper,
                    FLOOR_CENTRE,
                    h -> h.setBlock(new BlockPos(8, 1, 11), GravityBlocks.MAGNET_BLOCK.get()),
                    Direction.DOWN,
                    0.0f ,
                    Direction.SOUTH,
                    60);
            case SOUTH -> ClientDriver.walkUntilGravity(
                    helper,
                    FLOOR_CENTRE,
                    h -> h.setBlock(new BlockPos(8, 1, 5), GravityBlocks.MAGNET_BLOCK.get()),
                    Direction.DOWN,
                    180.0f ,
                    Direction.NORTH,
                    60);
            case UP -> ClientDriver.walkUntilGravity(
                    helper,
                    new Vec3(8.5, 7.6, 8.5),
                    h -> h.setBlock(new BlockPos(15, 4, 8), GravityBlocks.MAGNET_BLOCK.get()),
                    Direction.EAST,
                    0.0f ,
                    Direction.DOWN,
                    80);
            case DOWN -> ClientDriver.walkUntilGravity(
                    helper,
                    new Vec3(8.5, 7.6, 8.5),
                    h -> h.setBlock(new BlockPos(15, 12, 8), GravityBlocks.MAGNET_BLOCK.get()),
                    Direction.EAST,
                    180.0f ,
                    Direction.UP,
                    80);
        }
    }

    /**
     * The EAST block is at x 16, five blocks farther east than in walkIntoFixed, so contact only
     * comes at the end of a longer walk.
     */
    static void flushInWall(GameTestHelper helper) {
        ClientDriver.walkUntilGravity(
                helper,
                FLOOR_CENTRE,
                h -> h.setBlock(new BlockPos(16, 1, 8), GravityBlocks.fixed(Direction.EAST)),
                Direction.DOWN,
                -90.0f,
                Direction.EAST,
                60);
    }

    /**
     * The NORTH block replaces part of the floor at y 0, so the walk passes over its top face
     * instead of meeting a side. The spawn is two blocks west of the usual centre, which gives
     * room to cross onto it.
     */
    static void tileInFloor(GameTestHelper helper) {
        ClientDriver.walkUntilGravity(
                helper,
                new Vec3(6.5, 1.0, 8.2) ,
                h -> h.setBlock(new BlockPos(10, 0, 8), GravityBlocks.fixed(Direction.NORTH)),
                Direction.DOWN,
                -90.0f ,
                Direction.NORTH,
                60);
    }

    /**
     * Lays a two-wide strip of magnets into the floor from x 3 to 13 over z rows 8 and 9. The
     * spawn at z 9.0 puts the body across both rows while it walks east. Every tick must still be
     * DOWN, and the run fails if x 12 is not passed by tick 80.
     */
    static void magnetFloorNeverSwitches(GameTestHelper helper, boolean sprint) {
        PhysicsArena.assertArenaLoaded(helper);
        for (int x = 3; x <= 13; x++) {
            for (int z = 8; z <= 9; z++) {
                helper.setBlock(new BlockPos(x, 0, z), GravityBlocks.MAGNET_BLOCK.get());
            }
        }
        ClientDriver driver = ClientDriver.join(helper, new Vec3(3.5, 1.0, 9.0));
        driver.player.setYRot(-90.0f);
        PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
            // When sprint is requested, sprinting is only turned on from tick 1.
            driver.player.setSprinting(sprint && tick > 0);
            driver.step(FORWARD);
            Checks.check(helper, GravityApi.getGravityDirection(driver.player) == Direction.DOWN,
                    "tick " + tick + ": still DOWN on a magnet floor at " + driver.player.position());
            Checks.check(helper, tick < 80, "crossed the magnet floor to x 12 within 80 ticks, at " + driver.player.position());
            // The player's position is absolute, so the relative x 12 is converted with
            // absoluteVec before comparing.
            return driver.player.getX() > helper.absoluteVec(new Vec3(12.0, 0.0, 0.0)).x;
        });
    }

    /**
     * Builds an inside corner: NORTH blocks fill the z 0 wall (x 1..15, y 1..15), and EAST blocks
     * fill x 16 for z 1..4. The phases are: fall onto the NORTH wall, walk into the EAST blocks,
     * stand 40 ticks, walk 10 ticks away, then turn and walk back until NORTH fires again. The
     * point is that gravity must stay EAST whenever the body is standing or moving away, even
     * while the corner's NORTH blocks are still near.
     */
    static void insideCornerIsTwoWay(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        for (int x = 1; x <= 15; x++) {
            for (int y = 1; y <= 15; y++) {
                helper.setBlock(new BlockPos(x, y, 0), GravityBlocks.fixed(Direction.NORTH));
            }
        }
        for (int y = 1; y <= 15; y++) {
            for (int z = 1; z <= 4; z++) {
                helper.setBlock(new BlockPos(16, y, z), GravityBlocks.fixed(Direction.EAST));
            }
        }

        ClientDriver driver = ClientDriver.join(helper, new Vec3(12.5, 7.6, 8.5));
        // Holds the current phase, 0 to 4. An unknown value throws IllegalStateException.
        int[] phase = {0};
        // Counts ticks since the last phase change. It is incremented before the switch, so the
        // first tick of a new phase reads 1.
        int[] since = {0};

        PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
            ServerPlayer player = driver.player;
            // Read before the tick-0 API call, so on tick 0 it still holds the joined gravity. The
            // landing check only runs after tick 2.
            Direction gravity = GravityApi.getGravityDirection(player);
            since[0]++;
            switch (phase[0]) {
                case 0 -> {
                    if (tick == 0) {
                        GravityApi.setGravityDirection(player, Direction.NORTH);
                    }
                    driver.step(Vec3.ZERO);
                    if (tick > 2 && player.onGround()) {
                        Checks.check(helper, gravity == Direction.NORTH, "standing on the North blocks under NORTH");
                        player.setYRot(-90.0f);
                        phase[0] = 1;
                        since[0] = 0;
                    }
                }
                case 1 -> {
                    if (gravity == Direction.EAST) {
                        phase[0] = 2;
                        since[0] = 0;
                    } else {
                        Checks.check(helper, since[0] < 80, "reached the East wall within 80 ticks, at " + player.position());
                        driver.step(FORWARD);
                    }
                }
                case 2 -> {
                    driver.step(Vec3.ZERO);
                    Checks.check(helper, GravityApi.getGravityDirection(player) == Direction.EAST, "still EAST while standing, tick " + since[0]);
                    // Standing still for 40 ticks proves that the continuing touch with the NORTH
                    // wall does not switch gravity back.
                    if (since[0] >= 40) {
                        player.setYRot(-90.0f);
                        phase[0] = 3;
                        since[0] = 0;
                    }
                }
                case 3 -> {
                    driver.step(FORWARD);
                    Checks.check(helper, GravityApi.getGravityDirection(player) == Direction.EAST, "still EAST walking away, tick " + since[0]);
                    if (since[0] >= 10) {
                        player.setYRot(90.0f);
                        phase[0] = 4;
                        since[0] = 0;
                    }
                }
                case 4 -> {
                    if (gravity == Direction.NORTH) {
                        return true;
                    }
                    Checks.check(helper, since[0] < 80, "walked back into the North blocks within 80 ticks, at " + player.position());
                    driver.step(FORWARD);
                }
                default -> throw new IllegalStateException();
            }
            return false;
        });
    }

    /**
     * A column of SOUTH blocks at x 16 is placed right beside the spawn at x 15.4125. Switching
     * DOWN to EAST by API re-fits the body against them, and gravity must then stay EAST up to
     * tick 30.
     */
    static void refitContactDoesNotFire(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        for (int y = 1; y <= 6; y++) {
            for (int z = 6; z <= 11; z++) {
                helper.setBlock(new BlockPos(16, y, z), GravityBlocks.fixed(Direction.SOUTH));
            }
        }
        ClientDriver driver = ClientDriver.join(helper, new Vec3(15.4125, 1.0, 8.5));

        PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
            if (tick == 2) {
                Checks.check(helper, GravityApi.setGravityDirection(driver.player, Direction.EAST), "DOWN -> EAST by API");
                // Checks that the re-fitted box really touches a block. If it did not, later ticks
                // would be checking a landing and prove nothing about the re-fit.
                Checks.check(helper, !GravityContacts.collect(helper.getLevel(), driver.player.getBoundingBox()).isEmpty(),
                        "the re-fit leaves the body touching the South blocks (else this tests a landing, not a re-fit), box " + driver.player.getBoundingBox());
            }
            driver.step(Vec3.ZERO);
            if (tick > 2) {
                Checks.check(helper, GravityApi.getGravityDirection(driver.player) == Direction.EAST,
                        "tick " + tick + ": the re-fit's own contact with the South blocks did not fire");
            }
            return tick >= 30;
        });
    }

    /**
     * A 3x3 slab of NORTH blocks hangs at y 4 over the spawn. After the API switch to UP on tick
     * 2, the player falls upward into the slab, and the landing must switch gravity to NORTH
     * within 12 ticks.
     */
    static void landingRightAfterASwitchFires(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        for (int x = 7; x <= 9; x++) {
            for (int z = 7; z <= 9; z++) {
                helper.setBlock(new BlockPos(x, 4, z), GravityBlocks.fixed(Direction.NORTH));
            }
        }
        ClientDriver driver = ClientDriver.join(helper, FLOOR_CENTRE);
        int[] switchedAt = {-1};

        PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
            if (tick == 2) {
                Checks.check(helper, GravityApi.setGravityDirection(driver.player, Direction.UP), "DOWN -> UP by API");
                switchedAt[0] = tick;
            }
            // The success test runs before the tick-40 timeout and before stepping. A switch seen
            // on the current tick therefore ends the test without moving again.
            if (switchedAt[0] >= 0 && GravityApi.getGravityDirection(driver.player) == Direction.NORTH) {
                Checks.check(helper, tick - switchedAt[0] <= 12, "landed on the North blocks within 12 ticks of the switch, took " + (tick - switchedAt[0]));
                return true;
            }
            Checks.check(helper, tick < 40, "the landing on the North block fired");
            driver.step(Vec3.ZERO);
            return false;
        });
    }

    /**
     * Two stacked EAST blocks at x 11 are walked into while sneaking for ticks 0..69, and gravity
     * must stay DOWN. Ticks 70..79 require the body to be touching the lower block, then release
     * sneak while standing, and gravity must still stay DOWN. Ticks 80..85 back away with input
     * -z. From tick 86 the test walks forward again, and this new touch must switch to EAST before
     * tick 130.
     */
    static void sneakingIgnoresBlocks(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        helper.setBlock(new BlockPos(11, 1, 8), GravityBlocks.fixed(Direction.EAST));
        helper.setBlock(new BlockPos(11, 2, 8), GravityBlocks.fixed(Direction.EAST));
        ClientDriver driver = ClientDriver.join(helper, FLOOR_CENTRE);
        driver.player.setYRot(-90.0f);

        PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
            ServerPlayer player = driver.player;
            if (tick < 70) {
                player.setShiftKeyDown(true);
                driver.step(FORWARD);
                Checks.check(helper, GravityApi.getGravityDirection(player) == Direction.DOWN, "sneaking, tick " + tick + ": still DOWN");
            } else if (tick < 80) {
                Checks.check(helper, touchesEastBlock(helper, player),
                        "tick " + tick + ": the sneaking body reached the East block, box " + player.getBoundingBox());
                player.setShiftKeyDown(false);
                driver.step(Vec3.ZERO);
                Checks.check(helper, GravityApi.getGravityDirection(player) == Direction.DOWN, "released while held, tick " + tick + ": still DOWN");
            } else if (tick < 86) {
                driver.step(new Vec3(0.0, 0.0, -1.0));
            } else {
                if (GravityApi.getGravityDirection(player) == Direction.EAST) {
                    return true;
                }
                Checks.check(helper, tick < 130, "a fresh touch after releasing sneak fires");
                driver.step(FORWARD);
            }
            return false;
        });
    }

    /**
     * The body touches the block's west face because it walks east into it. The contains check
     * relies on Contact equality matching both the absolute position and the face.
     */
    private static boolean touchesEastBlock(GameTestHelper helper, ServerPlayer player) {
        return GravityContacts.collect(helper.getLevel(), player.getBoundingBox())
                .contains(new GravityContacts.Contact(helper.absolutePos(new BlockPos(11, 1, 8)), Direction.WEST));
    }

    /**
     * A DOWN block stands in the eastward path, so the test walks into a block whose direction
     * equals the current gravity.
     */
    static void sameDirectionSendsNothing(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        helper.setBlock(new BlockPos(11, 1, 8), GravityBlocks.fixed(Direction.DOWN));
        ClientDriver driver = ClientDriver.join(helper, FLOOR_CENTRE);
        driver.player.setYRot(-90.0f);
        boolean[] touched = {false};

        PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
            driver.step(FORWARD);
            if (tick > 3) {
                // Position packets from ticks 0..3 are drained without checking. From tick 4 on,
                // any teleport counts as a failure.
                Checks.check(helper, driver.client.drainPositionPackets().isEmpty(), "tick " + tick + ": no teleport for a same-direction contact");
            } else {
                driver.client.drainPositionPackets();
            }
            Set<GravityContacts.Contact> contacts = GravityContacts.collect(helper.getLevel(), driver.player.getBoundingBox());
            if (!contacts.isEmpty()) {
                // Remembers that at least one contact happened. The tick-40 check fails if the
                // walk never reached the block, since then the null-choice check would never have
                // run.
                touched[0] = true;
                Checks.check(helper, GravityBlockContacts.choose(driver.player, contacts, Direction.DOWN) == null,
                        "a DOWN block's side contact is not chosen under DOWN");
            }
            if (tick >= 40) {
                Checks.check(helper, touched[0], "reachability: the body touched the Down block, at " + driver.player.position());
                return true;
            }
            return false;
        });
    }

    /**
     * Puts an UP-block floor (x 6..10, z 6..10) under a dropped stone item, and a row of magnets
     * at z 11 next to a zombie spawned at z 10.2. No player joins, so the cleanup action does
     * nothing.
     */
    static void nonPlayersIgnoreBlocks(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        for (int x = 6; x <= 10; x++) {
            for (int z = 6; z <= 10; z++) {
                helper.setBlock(new BlockPos(x, 0, z), GravityBlocks.fixed(Direction.UP));
            }
            helper.setBlock(new BlockPos(x, 1, 11), GravityBlocks.MAGNET_BLOCK.get());
        }

        Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new Vec3(8.5, 1.0, 10.2));
        Vec3 itemAt = helper.absoluteVec(new Vec3(7.5, 1.5, 7.5));
        ItemEntity item = new ItemEntity(helper.getLevel(), itemAt.x, itemAt.y, itemAt.z, new ItemStack(Items.STONE));
        helper.getLevel().addFreshEntity(item);
        double floor = helper.absoluteVec(FLOOR_CENTRE).y;

        PhysicsArena.drive(helper, () -> {}, tick -> {
            if (tick >= 40) {
                // After 40 ticks the zombie must be on the ground no lower than the floor, within
                // 1e-6. The item must be within 0.05 of the floor height, and the zombie's gravity
                // must still be DOWN.
                Checks.check(helper, zombie.onGround() && zombie.getY() >= floor - 1e-6, "zombie standing with vanilla gravity, y " + zombie.getY());
                Checks.check(helper, Math.abs(item.getY() - floor) < 0.05, "item resting on the floor, y " + item.getY());
                Checks.equal(helper, GravityApi.getGravityDirection(zombie), Direction.DOWN, "zombie gravity");
                return true;
            }
            return false;
        });
    }

    /**
     * Places four fixed blocks in a row at y 3 and builds contacts by hand, so the player at y 6
     * never has to touch them. A contact's face is the touched face of the block, so UP means
     * standing on top. In every pair the expected winner is listed second, so a choice that simply
     * took the first element in iteration order would fail each check.
     */
    static void tieBreak(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        ClientDriver driver = ClientDriver.join(helper, new Vec3(8.5, 6.0, 8.5));
        ServerPlayer player = driver.player;
        BlockPos floorNorth = helper.absolutePos(new BlockPos(3, 3, 3));
        BlockPos wallEast = helper.absolutePos(new BlockPos(4, 3, 3));
        BlockPos wallSouth = helper.absolutePos(new BlockPos(5, 3, 3));
        BlockPos floorDown = helper.absolutePos(new BlockPos(6, 3, 3));
        helper.getLevel().setBlockAndUpdate(floorNorth, GravityBlocks.fixed(Direction.NORTH).defaultBlockState());
        helper.getLevel().setBlockAndUpdate(wallEast, GravityBlocks.fixed(Direction.EAST).defaultBlockState());
        helper.getLevel().setBlockAndUpdate(wallSouth, GravityBlocks.fixed(Direction.SOUTH).defaultBlockState());
        helper.getLevel().setBlockAndUpdate(floorDown, GravityBlocks.fixed(Direction.DOWN).defaultBlockState());

        GravityContacts.Contact landing = new GravityContacts.Contact(floorNorth, Direction.UP);
        GravityContacts.Contact east = new GravityContacts.Contact(wallEast, Direction.WEST);
        GravityContacts.Contact south = new GravityContacts.Contact(wallSouth, Direction.NORTH);
        GravityContacts.Contact noOpLanding = new GravityContacts.Contact(floorDown, Direction.UP);

        // The known movement is largest along +x (1.0 against 0.2 on z). This is what makes the
        // East wall win over the South wall further down.
        player.setKnownMovement(new Vec3(1.0, -0.2, 0.2));
        Checks.equal(helper, GravityBlockContacts.choose(player, ordered(east, landing), Direction.DOWN),
                landing, "a landing beats a wall contact");

        Checks.equal(helper, GravityBlockContacts.choose(player, ordered(east, noOpLanding), Direction.DOWN),
                noOpLanding, "a same-direction landing still wins (you stay on the floor you landed on)");

        Checks.equal(helper, GravityBlockContacts.choose(player, ordered(south, east), Direction.DOWN),
                east, "moving east fastest picks the East block's west face");

        // Now z dominates (1.0 against 0.2 on x), so the South block's face is expected to win.
        player.setKnownMovement(new Vec3(0.2, 0.0, 1.0));
        Checks.equal(helper, GravityBlockContacts.choose(player, ordered(east, south), Direction.DOWN),
                south, "moving south fastest picks the South block's north face");

        player.setKnownMovement(Vec3.ZERO);
        Checks.equal(helper, GravityBlockContacts.choose(player, ordered(east, south), Direction.DOWN),
                south, "no movement: Direction.values() order of the face (NORTH before WEST)");

        driver.leave(helper);
        helper.succeed();
    }

    /**
     * LinkedHashSet keeps insertion order, which makes choose see the contacts in the order given.
     * Duplicate contacts collapse into one entry.
     */
    private static Set<GravityContacts.Contact> ordered(GravityContacts.Contact... contacts) {
        return new LinkedHashSet<>(List.of(contacts));
    }
}
