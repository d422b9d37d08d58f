/*
 * Unit tests of GravityContacts' geometry: whether a box touches a block face, the gravity a block
 * sets from a given face, the overlap area on a face and the collection of all flush gravity faces
 * around a box. The blocks are built straight from Properties, so no registered instances are
 * needed.
 */
package com.torsarex.gravityshift.block;

import static net.minecraft.core.Direction.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torsarex.gravityshift.block.GravityContacts.Contact;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class GravityContactsTest {
    private static final BlockPos BLOCK = new BlockPos(0, 63, 0);
    private static final BlockState FIXED_NORTH = new FixedGravityBlock(NORTH, Properties.of()).defaultBlockState();
    private static final BlockState MAGNET = new MagnetBlock(Properties.of()).defaultBlockState();

    @Test
    void touchesNeedsAFlushFaceWithOverlap() {
        assertTrue(GravityContacts.touches(new AABB(0.2, 64, 0.2, 0.8, 65.8, 0.8), BLOCK, UP));
        // A gap of 0.00005 still counts as touching, while 0.0002 below does not, so the tolerance
        // lies between them.
        assertTrue(GravityContacts.touches(new AABB(0.2, 64.00005, 0.2, 0.8, 65.8, 0.8), BLOCK, UP));
        assertTrue(GravityContacts.touches(new AABB(0.2, 61.2, 0.2, 0.8, 63, 0.8), BLOCK, DOWN));
        assertFalse(GravityContacts.touches(new AABB(0.2, 64.0002, 0.2, 0.8, 65.8, 0.8), BLOCK, UP), "gap");
        // The box starts at x 1 where the block ends, so the faces meet along an edge with zero
        // overlap.
        assertFalse(GravityContacts.touches(new AABB(1, 64, 0.2, 1.6, 65.8, 0.8), BLOCK, UP), "edge graze");
    }

    @Test
    void targetIsTheFixedDirectionOrTowardAMagnet() {
        for (Direction face : Direction.values()) {
            assertEquals(NORTH, GravityContacts.target(FIXED_NORTH, face));
            // A magnet touched on any face pulls toward itself, the face's opposite; a fixed block
            // ignores the face.
            assertEquals(face.getOpposite(), GravityContacts.target(MAGNET, face));
            assertNull(GravityContacts.target(Blocks.STONE.defaultBlockState(), face));
        }
    }

    @Test
    void faceOverlapAreaSpansTheTwoTangentialAxes() {
        Contact top = new Contact(BLOCK, UP);
        // On the top face the tangential axes are x and z: x 0.7..1.3 overlaps the block by 0.3, z
        // 0.2..0.8 by 0.6, giving 0.18.
        assertEquals(0.18, GravityContacts.faceOverlapArea(new AABB(0.7, 64, 0.2, 1.3, 65.8, 0.8), top), 1e-9);
        assertEquals(0.0, GravityContacts.faceOverlapArea(new AABB(1.2, 64, 1.1, 1.8, 65.8, 1.7), top), "disjoint");
        // On the east face they are y and z: y 63.2..65 overlaps 63..64 by 0.8, z 0.5..1.1 by 0.5,
        // giving 0.4.
        assertEquals(0.4, GravityContacts.faceOverlapArea(new AABB(1, 63.2, 0.5, 1.6, 65, 1.1),
                new Contact(BLOCK, EAST)), 1e-9);
    }

    @Test
    void collectFindsTheFlushGravityFacesOnly() {
        Level level = new MinecraftServer().overworld();
        level.setBlock(BLOCK, MAGNET, 3); // under the feet
        level.setBlock(new BlockPos(1, 64, 0), FIXED_NORTH, 3); // flush east of the box
        level.setBlock(new BlockPos(0, 64, -1), Blocks.STONE.defaultBlockState(), 3); // flush north, no gravity block
        level.setBlock(new BlockPos(1, 63, 0), MAGNET, 3); // meets the box on an edge only
        // The box spans x 0.4..1, y 64..65.8, z 0..0.6: the magnet below meets its bottom (its UP
        // face), the fixed block at x 1 meets its east side (its WEST face), the stone is not a
        // gravity block, and the magnet at (1, 63, 0) meets only along an edge.
        assertEquals(Set.of(new Contact(BLOCK, UP), new Contact(new BlockPos(1, 64, 0), WEST)),
                GravityContacts.collect(level, new AABB(0.4, 64, 0, 1, 65.8, 0.6)));
    }
}
