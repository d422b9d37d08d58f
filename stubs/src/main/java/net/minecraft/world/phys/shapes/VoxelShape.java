// Stand-in for Minecraft's VoxelShape (not served by any registry): a shape made of boxes, with
// the coordinates along an axis and the collision of a moving box along one axis.
package net.minecraft.world.phys.shapes;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleList;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    /** Overlaps and gaps smaller than this count as touching. */
    static final double EPSILON = 1.0E-7;

    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB bounds = boxes.getFirst();
        for (AABB box : boxes) {
            bounds = new AABB(Math.min(bounds.minX, box.minX), Math.min(bounds.minY, box.minY),
                    Math.min(bounds.minZ, box.minZ), Math.max(bounds.maxX, box.maxX),
                    Math.max(bounds.maxY, box.maxY), Math.max(bounds.maxZ, box.maxZ));
        }
        return bounds;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(box -> box.move(dx, dy, dz)).toList());
    }

    /** Every distinct box face coordinate along {@code axis}, ascending. */
    public DoubleList getCoords(Direction.Axis axis) {
        DoubleArrayList coords = new DoubleArrayList();
        for (AABB box : boxes) {
            if (!coords.contains(box.min(axis))) coords.add(box.min(axis));
            if (!coords.contains(box.max(axis))) coords.add(box.max(axis));
        }
        coords.sort(null);
        return coords;
    }

    /**
     * How far {@code moving} may travel along {@code axis}, up to {@code movement}, before it meets
     * this shape; boxes it does not overlap on the other two axes are ignored.
     */
    public double collide(Direction.Axis axis, AABB moving, double movement) {
        for (AABB box : boxes) {
            if (Math.abs(movement) < EPSILON) return 0.0;
            if (!overlapsAcross(axis, moving, box)) continue;
            if (movement > 0.0 && moving.max(axis) <= box.min(axis) + EPSILON) {
                movement = Math.min(movement, box.min(axis) - moving.max(axis));
            } else if (movement < 0.0 && moving.min(axis) >= box.max(axis) - EPSILON) {
                movement = Math.max(movement, box.max(axis) - moving.min(axis));
            }
        }
        return movement;
    }

    private static boolean overlapsAcross(Direction.Axis axis, AABB a, AABB b) {
        for (Direction.Axis other : Direction.Axis.values()) {
            if (other == axis) continue;
            if (a.max(other) - EPSILON <= b.min(other) || a.min(other) + EPSILON >= b.max(other)) return false;
        }
        return true;
    }
}
