package com.torsarex.gravityshift.block;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Rolls a player who walks off a magnet's edge onto the side face beyond that edge: the body
 * is placed flush against the edge, turned a quarter about it, and gravity, velocity and look
 * are turned with it.
 */
final class MagnetEdgeWrap {

    /** Float noise absorbed when comparing positions. */
    private static final double EPSILON = 1.0e-4;

    /** Minimum lateral overlap with the magnet kept after the wrap. */
    private static final double CORNER_OVERLAP = 0.05;

    /** Largest lateral shift and fall distance allowed for a wrap. */
    private static final double REACH = 1.0;

    private MagnetEdgeWrap() {}

    /**
     * While the player is on the ground, records the magnet top face they stand on most, or
     * {@code null} if none; while airborne, or on the ground with nothing under the body, keeps
     * the previous value.
     */
    static void updateFloor(ServerPlayer player, GravityBlockContacts.State state,
                            Set<GravityContacts.Contact> touching, Direction gravity) {
        // Airborne ticks leave magnetFloor as it was, so tryWrap can still use the floor the
        // player just left. So does the tick that steps off the edge: its move is stopped along
        // gravity before it goes sideways, so it ends on the ground with nothing under the body.
        if (!player.onGround() || player.level().noCollision(player,
                player.getBoundingBox().move(RotationUtil.upVector(gravity).scale(-EPSILON)))) return;

        Direction up = gravity.getOpposite();
        AABB box = player.getBoundingBox();
        GravityContacts.Contact best = null;
        double bestArea = 0.0;
        for (GravityContacts.Contact contact : touching) {
            // Only floor faces count: those pointing against the current gravity.
            if (contact.face() != up) continue;
            if (!(player.level().getBlockState(contact.pos()).getBlock() instanceof MagnetBlock)) continue;
            double area = GravityContacts.faceOverlapArea(box, contact);
            // A strict comparison, so zero area never wins, and ties keep the first contact in
            // touching's order.
            if (area > bestArea) {
                best = contact;
                bestArea = area;
            }
        }
        // `best == null` means the player is not standing on a magnet right now.
        state.magnetFloor = best;
    }

    /**
     * Performs the wrap if {@code state.magnetFloor} still fits: the player is airborne, not
     * rising, the magnet is intact, the feet have fallen less than a block below its top, and the
     * body has moved out past one of its side faces. Returns whether the switch happened.
     */
    static boolean tryWrap(ServerPlayer player, GravityBlockContacts.State state, Direction gravity) {
        GravityContacts.Contact floor = state.magnetFloor;
        // The face check discards a floor recorded under a different gravity.
        if (floor == null || player.onGround() || floor.face() != gravity.getOpposite()) return false;

        BlockPos pos = floor.pos();
        // The magnet was broken or replaced since it was recorded, so it is forgotten.
        if (!(player.level().getBlockState(pos).getBlock() instanceof MagnetBlock)) {
            state.magnetFloor = null;
            return false;
        }

        Vec3 movement = player.getKnownMovement();
        // y in the player frame is the component against gravity, so positive means rising.
        if (RotationUtil.vecWorldToPlayer(movement, gravity).y > 1.0e-9) {
            // Still rising (a jump): forget the floor.
            state.magnetFloor = null;
            return false;
        }

        AABB box = player.getBoundingBox();
        Direction.Axis gravityAxis = gravity.getAxis();
        double plane = faceCoordinate(pos, gravity.getOpposite());
        // How far the feet lie beyond the top plane, along gravity. For gravity DOWN, a top at y =
        // 65 and feet at 64.7: (64.7 - 65) × -1 = 0.3.
        double fallen = (feetFace(box, gravity) - plane) * gravity.getAxisDirection().getStep();
        if (fallen < -EPSILON || fallen > 1.0) return false;

        // Exit face: the side face whose plane the body's trailing side has passed by at most a
        // block; of several, the one passed farthest.
        Direction out = null;
        double outPast = Double.NEGATIVE_INFINITY;
        for (Direction candidate : Direction.values()) {
            if (candidate.getAxis() == gravityAxis) continue;
            // For candidate EAST on the block at x = 10, the face plane is 11. A trailing minX of
            // 11.2 gives past = 0.2.
            double past = (trailingFace(box, candidate) - faceCoordinate(pos, candidate))
                    * candidate.getAxisDirection().getStep();
            // Needs past in [-EPSILON, 1] and a lead of more than EPSILON. Near-equal candidates
            // therefore keep the earlier one in Direction order.
            if (past >= -EPSILON && past <= 1.0 && past > outPast + EPSILON) {
                out = candidate;
                outPast = past;
            }
        }
        if (out == null) return false;

        // The axis running along the edge being rolled over.
        Direction.Axis lateral = lateralAxis(gravityAxis, out.getAxis());
        double lateralShift = lateralShift(box, pos, lateral);
        // Too far off the magnet along the edge — no wrap.
        if (Math.abs(lateralShift) > REACH) return false;

        // The new gravity points back into the magnet through the exit face.
        Direction newGravity = out.getOpposite();
        // Place the body flush on the magnet's top, against the exit face's plane, and overlapping
        // the magnet along the edge.
        AABB canonical = box
                .move(axisVector(out.getAxis(), faceCoordinate(pos, out) - trailingFace(box, out)))
                .move(axisVector(gravityAxis, plane - feetFace(box, gravity)))
                .move(axisVector(lateral, lateralShift));
        // Roll about the point on the magnet's edge level with the body's center.
        Vec3 edgePoint = withAxis(withAxis(canonical.getCenter(),
                out.getAxis(), faceCoordinate(pos, out)), gravityAxis, plane);
        // The quarter turn pivots on edgePoint, taking the body from on top of the magnet to
        // against its exit face.
        AABB rolled = RotationUtil.quarterTurnBox(canonical, edgePoint, gravity, newGravity);
        // Velocity is turned by the same quarter, so momentum carries around the edge.
        Vec3 velocity = RotationUtil.quarterTurn(movement, gravity, newGravity);
        // Returns the new yaw in [0] and the new pitch in [1].
        float[] look = RotationUtil.rolledLook(player.getYRot(), player.getXRot(), gravity, newGravity);

        if (!GravityApi.wrapGravity(player, newGravity, rolled, velocity, look[0], look[1], edgePoint)) {
            // Denied: do not retry off the same edge every tick.
            state.magnetFloor = null;
            return false;
        }
        GravityBlockContacts.playSwitchSound(player);
        return true;
    }

    /** The plane coordinate of {@code side}'s face of the block at {@code pos}. */
    private static double faceCoordinate(BlockPos pos, Direction side) {
        double block = pos.get(side.getAxis());
        return side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? block + 1.0 : block;
    }

    /** The gravity-axis face the body stands on — the feet side under {@code gravity}. */
    private static double feetFace(AABB box, Direction gravity) {
        return gravity.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? box.max(gravity.getAxis()) : box.min(gravity.getAxis());
    }

    /** The body's face opposite {@code out}, which trails when moving in {@code out}'s direction. */
    private static double trailingFace(AABB box, Direction out) {
        return out.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? box.min(out.getAxis()) : box.max(out.getAxis());
    }

    /**
     * Signed shift along {@code lateral} that gives the body at least {@link #CORNER_OVERLAP} of
     * overlap with the block at {@code pos}; zero if it already has that much.
     */
    private static double lateralShift(AABB box, BlockPos pos, Direction.Axis lateral) {
        double block = pos.get(lateral);
        // For the block at 10 and box max 9.9, the shift is 10.05 - 9.9 = +0.15, giving 0.05 of
        // overlap.
        if (box.max(lateral) < block + CORNER_OVERLAP) return block + CORNER_OVERLAP - box.max(lateral);
        // For box min 10.97, the shift is 10.95 - 10.97 = -0.02, giving 0.05 of overlap on the far
        // side.
        if (box.min(lateral) > block + 1.0 - CORNER_OVERLAP) return block + 1.0 - CORNER_OVERLAP - box.min(lateral);
        return 0.0;
    }

    /** The axis that is neither {@code a} nor {@code b}. */
    private static Direction.Axis lateralAxis(Direction.Axis a, Direction.Axis b) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != a && axis != b) return axis;
        }
        // Not reached from tryWrap, which skips candidates on the gravity axis, so the two axes
        // always differ.
        throw new IllegalArgumentException(a + " and " + b + " are the same axis");
    }

    private static Vec3 axisVector(Direction.Axis axis, double amount) {
        return switch (axis) {
            case X -> new Vec3(amount, 0.0, 0.0);
            case Y -> new Vec3(0.0, amount, 0.0);
            case Z -> new Vec3(0.0, 0.0, amount);
        };
    }

    private static Vec3 withAxis(Vec3 vec, Direction.Axis axis, double value) {
        return switch (axis) {
            case X -> new Vec3(value, vec.y, vec.z);
            case Y -> new Vec3(vec.x, value, vec.z);
            case Z -> new Vec3(vec.x, vec.y, value);
        };
    }
}
