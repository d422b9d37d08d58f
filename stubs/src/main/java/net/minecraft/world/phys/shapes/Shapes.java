// Stand-in for Minecraft's Shapes (not served by any registry): the full block, the empty
// shape, boxes, and the collision of a moving box against shapes along one axis.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    /** The movement along {@code axis} that {@code moving} can make before meeting any shape. */
    public static double collide(Direction.Axis axis, AABB moving, Iterable<VoxelShape> shapes, double movement) {
        for (VoxelShape shape : shapes) {
            if (Math.abs(movement) < VoxelShape.EPSILON) return 0.0;
            movement = shape.collide(axis, moving, movement);
        }
        return movement;
    }
}
