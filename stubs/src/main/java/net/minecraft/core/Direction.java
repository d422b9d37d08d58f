// Stand-in for Minecraft's Direction (not served by any registry): the six directions in the
// order DOWN, UP, NORTH, SOUTH, WEST, EAST, their 3D data values, axes and steps.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public enum Direction {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = StreamCodec.of(
            (buf, direction) -> buf.writeByte(direction.data3d), buf -> from3DDataValue(buf.readByte()));

    private static final Direction[] BY_3D = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis,
              int stepX, int stepY, int stepZ) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int get3DDataValue() {
        return data3d;
    }

    public static Direction from3DDataValue(int value) {
        return BY_3D[Math.abs(value % BY_3D.length)];
    }

    public static Direction from2DDataValue(int value) {
        return BY_2D[Math.abs(value % BY_2D.length)];
    }

    public Direction getOpposite() {
        return BY_3D[oppositeIndex];
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Vec3 getUnitVec3() {
        return new Vec3(stepX, stepY, stepZ);
    }

    public String getSerializedName() {
        return name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The horizontal direction a yaw faces: 0 is SOUTH, 90 is WEST. */
    public static Direction fromYRot(double yRot) {
        return from2DDataValue(Mth.floor(yRot / 90.0 + 0.5) & 3);
    }

    public float toYRot() {
        return (float) ((data2d & 3) * 90);
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        return switch (axis) {
            case X -> direction == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> direction == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> direction == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /** The direction whose step lies closest to the given vector. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        // For a zero vector this stub returns DOWN, since a dot of 0 beats negative infinity.
        // Minecraft starts its best dot at Float.MIN_VALUE, a tiny positive number, so there the
        // zero vector gives NORTH.
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : BY_3D) {
            double dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    /** The axes in the order a movement is resolved: Y first, then the larger horizontal one. */
    public static Axis[] axisStepOrder(Vec3 movement) {
        return Math.abs(movement.x) < Math.abs(movement.z)
                ? new Axis[]{Axis.Y, Axis.Z, Axis.X}
                : new Axis[]{Axis.Y, Axis.X, Axis.Z};
    }

    /** The six directions, nearest to the entity's own look first, from its rotation. */
    public static Direction[] orderedByNearest(Entity entity) {
        Vec3 look = Vec3.directionFromRotation(entity.getViewXRot(1.0F), entity.getViewYRot(1.0F));
        Direction[] ordered = BY_3D.clone();
        Arrays.sort(ordered, Comparator.comparingDouble(
                (Direction d) -> -(look.x * d.stepX + look.y * d.stepY + look.z * d.stepZ)));
        return ordered;
    }

    /** The direction along {@code axis} that the entity's own look points to. */
    public static Direction getFacingAxis(Entity entity, Axis axis) {
        Vec3 look = Vec3.directionFromRotation(entity.getViewXRot(1.0F), entity.getViewYRot(1.0F));
        return fromAxisAndDirection(axis,
                axis.choose(look.x, look.y, look.z) > 0.0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE);
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }
    }

    public enum AxisDirection {
        POSITIVE(1),
        NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }
    }
}
