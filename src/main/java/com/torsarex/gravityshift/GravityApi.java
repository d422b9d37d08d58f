package com.torsarex.gravityshift;

import com.torsarex.gravityshift.block.GravityBlockContacts;
import com.torsarex.gravityshift.network.MagnetWrapPayload;
import com.torsarex.gravityshift.util.RotationUtil;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * API for gravity-direction control.
 * <p>Changes the gravity attribute, syncs it to clients and places the
 * player body so it fits the new direction.</p>
 */
public final class GravityApi {

    /** Placement offset (1/16 block) along the body-local up axis used to move the feet clear of solids. */
    private static final double PLACEMENT_STEP = 0.0625;

    /** Maximum number of placement steps tried by {@link #wrapGravity}. */
    public static final int WRAP_MAX_STEPS = 4;

    private GravityApi() {
    }

    /** Effective gravity for {@code entity}: a player's stored direction unless gravity is suspended, else {@link Direction#DOWN}. */
    public static Direction getGravityDirection(Entity entity) {
        if (entity instanceof Player player) {
            Direction own = readAttribute(player);
            // Suspension only masks a non-DOWN direction. The stored attribute is untouched, so
            // the direction returns as soon as riding or sleeping ends.
            return own != Direction.DOWN && !isGravitySuspended(player) ? own : Direction.DOWN;
        }
        return Direction.DOWN;
    }

    /** The raw stored direction from the attribute, ignoring suspension. */
    public static Direction getOwnGravityDirection(Entity entity) {
        return entity instanceof Player player ? readAttribute(player) : Direction.DOWN;
    }

    /** Whether the stored direction is temporarily inactive: riding or sleeping; the attribute itself is kept. */
    public static boolean isGravitySuspended(Player player) {
        return player.isPassenger() || player.isSleeping();
    }

    /**
     * Sets the player's gravity to the given direction.
     * <p>Updates the attribute, broadcasts it to tracking clients and, unless gravity
     * is suspended, re-anchors the body for the new direction.</p>
     *
     * @return {@code true} when the gravity changed
     */
    public static boolean setGravityDirection(ServerPlayer player, Direction direction) {
        AttributeInstance instance = player.getAttributes().getInstance(GravityAttributes.GRAVITY_DIRECTION);
        // Comparing exact base values is reliable because toAttributeValue only yields whole
        // numbers 0 to 5. An unchanged direction returns false without sending a packet or moving
        // the body.
        if (instance == null || instance.getBaseValue() == toAttributeValue(direction)) {
            return false;
        }
        // Captured before the attribute changes, so fitting starts from the body as placed for the
        // previous direction.
        AABB oldBox = player.getBoundingBox();
        instance.setBaseValue(toAttributeValue(direction));
        player.level().getChunkSource().sendToTrackingPlayersAndSelf(
                player,
                new ClientboundUpdateAttributesPacket(player.getId(), List.of(instance))
        );
        // A suspended player is not moved; the body is re-anchored when the suspension ends.
        if (!isGravitySuspended(player)) {
            moveBodyTo(player, fitTurnedBody(player, oldBox, direction));
        }
        return true;
    }

    /**
     * Re-anchors the body to the effective gravity once a suspension ends (dismount or wake-up).
     */
    public static void resumeGravity(ServerPlayer player) {
        Direction direction = getGravityDirection(player);
        if (direction == Direction.DOWN) {
            return;
        }
        // The body stayed upright while suspended, so fitting starts from the upright box, not the
        // current one.
        moveBodyTo(player, fitTurnedBody(player, uprightBody(player), direction));
    }

    /** The upright box for the player's current pose at its current position. */
    private static AABB uprightBody(ServerPlayer player) {
        return player.getDimensions(player.getPose()).makeBoundingBox(player.position());
    }

    /**
     * Re-syncs a gravity direction kept across a respawn and places the body for it.
     */
    public static void restoreKeptGravity(ServerPlayer player) {
        AttributeInstance instance = player.getAttributes().getInstance(GravityAttributes.GRAVITY_DIRECTION);
        Direction direction = getGravityDirection(player);
        if (instance == null || direction == Direction.DOWN) {
            return;
        }
        player.level().getChunkSource().sendToTrackingPlayersAndSelf(
                player,
                new ClientboundUpdateAttributesPacket(player.getId(), List.of(instance))
        );
        // Set the position server-side first, then send the teleport to the client.
        Vec3 feet = fitTurnedBody(player, uprightBody(player), direction);
        // The rotation is relative with a zero offset, so the player's look direction is
        // unchanged.
        player.teleportSetPosition(
                new PositionMoveRotation(feet, player.getKnownMovement(), 0.0F, 0.0F),
                Relative.ROTATION
        );
        moveBodyTo(player, feet);
    }

    /**
     * Turns the gravity across an edge, placing the body with the given velocity and rotation.
     * Fails when gravity is suspended, unchanged, or no free placement is found.
     *
     * @param rolledBody    body box to place for the new direction
     * @param velocity      velocity to keep after the wrap
     * @param yaw           yaw after the wrap
     * @param pitch         pitch after the wrap
     * @param edgePoint     edge point sent to the client, which still has the old gravity at that moment
     * @return {@code true} when the gravity was wrapped
     */
    public static boolean wrapGravity(ServerPlayer player, Direction direction, AABB rolledBody, Vec3 velocity, float yaw, float pitch, Vec3 edgePoint) {
        AttributeInstance instance = player.getAttributes().getInstance(GravityAttributes.GRAVITY_DIRECTION);
        Direction from = getGravityDirection(player);
        if (instance == null || isGravitySuspended(player) || from == direction) {
            return false;
        }
        // Bounded search: with WRAP_MAX_STEPS = 4, offsets reach 4 * 0.0625 = 0.25 block each way,
        // giving 9 candidate boxes. If none is free, the wrap fails and nothing is changed or
        // sent.
        Vec3 feet = placement(player, rolledBody, player.getDimensions(player.getPose()), direction, WRAP_MAX_STEPS);
        if (feet == null) {
            return false;
        }
        // Sent before the gravity change so from/to still name the two faces.
        if (player.connection.hasChannel(MagnetWrapPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, new MagnetWrapPayload(edgePoint, from, direction));
        }
        // Placed directly instead of via moveBodyTo so the given velocity and rotation are kept.
        instance.setBaseValue(toAttributeValue(direction));
        player.level().getChunkSource().sendToTrackingPlayersAndSelf(
                player,
                new ClientboundUpdateAttributesPacket(player.getId(), List.of(instance))
        );
        // Set.of() makes every field absolute, so the given velocity, yaw and pitch replace the
        // current ones.
        player.connection.teleport(new PositionMoveRotation(feet, velocity, yaw, pitch), Set.of());
        player.resetFallDistance();
        GravityBlockContacts.afterBodyPlaced(player);
        return true;
    }

    private static void moveBodyTo(ServerPlayer player, Vec3 feet) {
        // Teleport keeping rotation and current movement; the fall distance
        // is reset and block contacts are refreshed for the new spot.
        player.connection.teleport(new PositionMoveRotation(feet, player.getKnownMovement(), 0.0F, 0.0F), Relative.ROTATION);
        player.resetFallDistance();
        GravityBlockContacts.afterBodyPlaced(player);
    }

    /**
     * Never returns null. It tries standing, then the swimming shape, then falls back to the
     * unchecked centre-aligned spot.
     */
    private static Vec3 fitTurnedBody(ServerPlayer player, AABB body, Direction direction) {
        EntityDimensions standing = player.getDimensions(player.getPose());
        Vec3 feet = placement(player, body, standing, direction);
        if (feet == null) {
            // Standing jams under a 2-block gap; swimming cross-section is lower.
            feet = placement(player, body, player.getDimensions(Pose.SWIMMING), direction);
        }
        // Last resort: the centre-aligned position, even if it collides.
        return feet != null ? feet : RotationUtil.getCenterAlignedPosition(body, standing, direction);
    }

    private static @Nullable Vec3 placement(ServerPlayer player, AABB body, EntityDimensions dimensions, Direction direction) {
        // Unbounded steps. The loop still stops once the offset exceeds the body height. For
        // example, a height of 1.8 allows steps up to 28 (28 * 0.0625 = 1.75), which is 57 boxes.
        return placement(player, body, dimensions, direction, Integer.MAX_VALUE);
    }

    private static @Nullable Vec3 placement(ServerPlayer player, AABB body, EntityDimensions dimensions, Direction direction, int maxSteps) {
        Vec3 centreAligned = RotationUtil.getCenterAlignedPosition(body, dimensions, direction);
        Vec3 up = RotationUtil.upVector(direction);
        // Stops at whichever limit comes first: maxSteps, or an offset larger than the body
        // height.
        for (int step = 0; step <= maxSteps && step * PLACEMENT_STEP <= dimensions.height(); step++) {
            // Try both ways along the up axis, nearest offsets first.
            for (int sign : step == 0 ? new int[]{1} : new int[]{1, -1}) {
                Vec3 feet = step == 0 ? centreAligned : centreAligned.add(up.scale(sign * step * PLACEMENT_STEP));
                AABB placed = RotationUtil.makeBoxFromDimensions(dimensions, direction, feet);
                if (player.level().noCollision(player, placed)) {
                    return feet;
                }
            }
        }
        return null;
    }

    private static Direction readAttribute(Player player) {
        AttributeMap attributes = player.getAttributes();
        // A missing map or attribute reads as DOWN, so callers always get a direction.
        if (attributes == null || !attributes.hasAttribute(GravityAttributes.GRAVITY_DIRECTION)) {
            return Direction.DOWN;
        }
        return fromAttributeValue(attributes.getValue(GravityAttributes.GRAVITY_DIRECTION));
    }

    /**
     * Converts a {@code gravityshift:gravity_direction} attribute value to a {@link Direction}.
     * <p>The value is rounded and clamped to [0, 5] before {@link Direction#from3DDataValue}.</p>
     */
    public static Direction fromAttributeValue(double value) {
        // Non-integer or out-of-range values still map to a direction. For example, 2.6 rounds to
        // 3, -1 clamps to 0 and 7 clamps to 5.
        return Direction.from3DDataValue(Mth.clamp((int) Math.round(value), 0, 5));
    }

    public static double toAttributeValue(Direction direction) {
        // Inverse of fromAttributeValue for the values 0 to 5.
        return direction.get3DDataValue();
    }
}
