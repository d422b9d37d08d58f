package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.block.GravityBlocks;
import com.torsarex.gravityshift.block.GravityContacts;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Test bodies registered by name from PhysicsGameTests. Each one ends with helper.succeed() after
 * all of its checks.
 */
final class GravityBlockTests {
    /**
     * CELL is relative to the test origin. Every call to assertFullCubeDroppingItself reuses it,
     * so each block replaces the one checked before it.
     */
    private static final BlockPos CELL = new BlockPos(8, 8, 8);

    private GravityBlockTests() {}

    /**
     * They are ordinary cubes: full collision and outline, conducting redstone, dropping
     * themselves and nothing else, and carrying the direction their registration said.
     */
    static void blocksAreFullCubesThatDropThemselves(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        for (Direction direction : Direction.values()) {
            var block = GravityBlocks.fixed(direction);
            Checks.check(helper, block.direction() == direction,
                    "gravity_block_" + direction.getSerializedName() + " holds " + direction + ", got " + block.direction());
            assertFullCubeDroppingItself(helper, block);
        }
        assertFullCubeDroppingItself(helper, GravityBlocks.MAGNET_BLOCK.get());
        helper.succeed();
    }

    private static void assertFullCubeDroppingItself(GameTestHelper helper, Block block) {
        helper.setBlock(CELL, block);
        var absolute = helper.absolutePos(CELL);
        var state = helper.getLevel().getBlockState(absolute);
        var name = block.getDescriptionId();
        Checks.check(helper, Block.isShapeFullBlock(state.getCollisionShape(helper.getLevel(), absolute)),
                name + ": collision shape is a full cube");
        Checks.check(helper, Block.isShapeFullBlock(state.getShape(helper.getLevel(), absolute)),
                name + ": outline shape is a full cube");
        Checks.check(helper, state.isRedstoneConductor(helper.getLevel(), absolute),
                name + ": conducts redstone like a solid block");
        // No block entity is passed, so the drops come from the state's loot alone.
        var drops = Block.getDrops(state, helper.getLevel(), absolute, null);
        Checks.check(helper, drops.size() == 1 && drops.get(0).is(block.asItem()),
                name + ": drops exactly itself, got " + drops);
    }

    /**
     * The contact layer names the flush faces a box touches: a seam gives both faces, a bare
     * edge gives none.
     */
    static void contactsAreFlushFaces(GameTestHelper helper) {
        PhysicsArena.assertArenaLoaded(helper);
        // o is the test origin in world coordinates. Boxes are written relative to it and moved by
        // it, so they line up with helper.absolutePos.
        var o = helper.absoluteVec(Vec3.ZERO);

        // A body against a fixed block set into the wall.
        var wallCell = new BlockPos(16, 1, 8);
        helper.setBlock(wallCell, GravityBlocks.fixed(Direction.EAST));
        // The box's max x of 16.0 equals the wall cell's min x. It is flush with the west face and
        // does not overlap the block.
        var againstWall = new AABB(15.4, 1.0, 8.2, 16.0, 2.8, 8.8).move(o);
        Checks.equal(helper, GravityContacts.collect(helper.getLevel(), againstWall),
                Set.of(new GravityContacts.Contact(helper.absolutePos(wallCell), Direction.WEST)),
                "a body against a block set into the wall touches its west face");

        // An off-centre body on a floor tile: only the tile's top face.
        var floorCell = new BlockPos(10, 0, 8);
        helper.setBlock(floorCell, GravityBlocks.fixed(Direction.NORTH));
        // x 9.7 to 10.3 overhangs the tile's west edge at 10. Its bottom at y 1.0 still sits on
        // the tile's top, which stays the only contact.
        var offCentre = new AABB(9.7, 1.0, 7.7, 10.3, 2.8, 8.3).move(o);
        Checks.equal(helper, GravityContacts.collect(helper.getLevel(), offCentre),
                Set.of(new GravityContacts.Contact(helper.absolutePos(floorCell), Direction.UP)),
                "an off-centre body on a floor tile touches its top face");

        // Two magnets side by side, body straddling the seam: both tops.
        var left = new BlockPos(5, 0, 4);
        var right = new BlockPos(6, 0, 4);
        helper.setBlock(left, GravityBlocks.MAGNET_BLOCK.get());
        helper.setBlock(right, GravityBlocks.MAGNET_BLOCK.get());
        // The seam is at x 6. The box spans 0.3 on each side of it, with its bottom on both tops
        // at y 1.0.
        var overSeam = new AABB(5.7, 1.0, 4.2, 6.3, 2.8, 4.8).move(o);
        Checks.equal(helper, GravityContacts.collect(helper.getLevel(), overSeam),
                Set.of(new GravityContacts.Contact(helper.absolutePos(left), Direction.UP),
                        new GravityContacts.Contact(helper.absolutePos(right), Direction.UP)),
                "a body over a magnet seam touches both tops only");

        // Only 0.01 over the seam still touches both tops.
        var justEntering = new AABB(5.41, 1.0, 4.2, 6.01, 2.8, 4.8).move(o);
        Checks.equal(helper, GravityContacts.collect(helper.getLevel(), justEntering),
                Set.of(new GravityContacts.Contact(helper.absolutePos(left), Direction.UP),
                        new GravityContacts.Contact(helper.absolutePos(right), Direction.UP)),
                "0.01 into the next magnet still reads both tops (the old smallest-overlap rule flipped sideways here)");

        // Touching only the top-east edge gives no contact.
        var lone = new BlockPos(12, 4, 12);
        helper.setBlock(lone, GravityBlocks.MAGNET_BLOCK.get());
        // The box's min x 13.0 is the block's max x, and its min y 5.0 is the block's top. It
        // meets the block only along an edge, never across a face.
        var edgeGraze = new AABB(13.0, 5.0, 12.2, 13.6, 6.8, 12.8).move(o);
        Checks.check(helper, GravityContacts.collect(helper.getLevel(), edgeGraze).isEmpty(),
                "a box touching only the top-east edge touches nothing");

        // A tiny gap above the top still counts as touching; a larger one does not.
        var hovering = new AABB(12.2, 5.00005, 12.2, 12.8, 6.80005, 12.8).move(o);
        Checks.check(helper, GravityContacts.collect(helper.getLevel(), hovering).size() == 1,
                "5e-5 above the top still touches");
        var lifted = new AABB(12.2, 5.0002, 12.2, 12.8, 6.8002, 12.8).move(o);
        Checks.check(helper, GravityContacts.collect(helper.getLevel(), lifted).isEmpty(),
                "2e-4 above the top does not");

        // A magnet pulls toward the side opposite the touched face. A fixed block returns its own
        // direction whatever the face, and other blocks return null.
        Checks.equal(helper,
                GravityContacts.target(helper.getLevel().getBlockState(helper.absolutePos(lone)), Direction.EAST),
                Direction.WEST, "a magnet touched on its east face pulls west");
        Checks.equal(helper,
                GravityContacts.target(helper.getLevel().getBlockState(helper.absolutePos(wallCell)), Direction.UP),
                Direction.EAST, "a fixed block ignores the face");
        Checks.check(helper,
                GravityContacts.target(Blocks.STONE.defaultBlockState(), Direction.UP) == null,
                "stone has no target");
        helper.succeed();
    }
}
