package com.torsarex.gravityshift.block;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Turns "which gravity blocks is this box touching, and on which face" into plain data for
 * {@link GravityBlockContacts}.
 *
 * <p>A <em>contact</em> is a face of a gravity block that the bounding box is flush against,
 * within {@link #EPSILON}, with a positive overlap on the two other axes.
 */
public final class GravityContacts {

    /** How close to flush still counts as touching, absorbing floating-point noise. */
    public static final double EPSILON = 1.0e-4;

    /** One block face flush against the player's bounding box. */
    public record Contact(BlockPos pos, Direction face) {}

    private GravityContacts() {}

    /** The gravity block faces touching {@code box}, in the order they are found. */
    public static Set<Contact> collect(Level level, AABB box) {
        Set<Contact> contacts = new LinkedHashSet<>();
        // Growing by EPSILON picks up blocks whose face lies exactly on the box edge. With minY =
        // 64.0, the box grows to 63.9999 and floors to 63, which is the block under the feet.
        AABB grown = box.inflate(EPSILON);
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(grown.minX), Mth.floor(grown.minY), Mth.floor(grown.minZ),
                Mth.floor(grown.maxX), Mth.floor(grown.maxY), Mth.floor(grown.maxZ))) {
            BlockState state = level.getBlockState(pos);
            if (!isGravityBlock(state)) continue;
            // Because touches() needs positive overlap on both tangential axes, one block
            // contributes at most one face here.
            for (Direction face : Direction.values()) {
                // betweenClosed reuses one mutable position across iterations, so it is copied
                // before being stored.
                if (touches(box, pos, face)) contacts.add(new Contact(pos.immutable(), face));
            }
        }
        return contacts;
    }

    public static boolean isGravityBlock(BlockState state) {
        return state.getBlock() instanceof FixedGravityBlock || state.getBlock() instanceof MagnetBlock;
    }

    /**
     * Whether {@code box}'s side facing {@code face} coincides with the matching face of the cube
     * at {@code pos}, and overlaps that face in the two tangential axes. A bare boundary touch —
     * overlap of zero or less — does not count.
     */
    public static boolean touches(AABB box, BlockPos pos, Direction face) {
        Direction.Axis axis = face.getAxis();
        double block = pos.get(axis);
        // near is the block's face plane and far is the box's opposite side. For UP on the block
        // at y = 63, near = 64 and far = box.minY.
        double near = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? block + 1.0 : block;
        double far = face.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? box.min(axis) : box.max(axis);
        if (Math.abs(far - near) > EPSILON) return false;

        for (Direction.Axis otherAxis : Direction.Axis.values()) {
            // Overlap at or below EPSILON rejects edge and corner grazes. A box whose x range ends
            // exactly where the block begins has overlap 0.
            if (otherAxis != axis && overlap(box, pos, otherAxis) <= EPSILON) return false;
        }
        return true;
    }

    /**
     * The gravity direction {@code state}'s block demands on {@code face}, or {@code null} if it
     * is not a gravity block. Fixed blocks always demand their fixed direction, whatever the face;
     * magnet blocks demand the opposite of the face.
     */
    public static @Nullable Direction target(BlockState state, Direction face) {
        if (state.getBlock() instanceof FixedGravityBlock fixed) return fixed.direction();
        // Standing on a magnet's UP face yields DOWN, i.e. pulled toward the block.
        if (state.getBlock() instanceof MagnetBlock) return face.getOpposite();
        return null;
    }

    /** Area of the overlap between {@code box} and {@code contact}'s block face, in square blocks. */
    public static double faceOverlapArea(AABB box, Contact contact) {
        double area = 1.0;
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis == contact.face().getAxis()) continue;
            // A negative overlap means the ranges are disjoint, so it is clamped to zero area. A
            // 0.6 × 0.6 footprint fully on a block top gives 0.36.
            area *= Math.max(0.0, overlap(box, contact.pos(), axis));
        }
        return area;
    }

    private static double overlap(AABB box, BlockPos pos, Direction.Axis axis) {
        double block = pos.get(axis);
        // Negative when the box and block do not overlap on this axis.
        return Math.min(box.max(axis), block + 1.0) - Math.max(box.min(axis), block);
    }
}
