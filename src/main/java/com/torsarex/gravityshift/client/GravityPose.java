package com.torsarex.gravityshift.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * A snapshot of an entity's current visual gravity orientation: the eased rotation, the exact
 * final rotation, and the height of the pivot the eased rotation turns about.
 */
public final class GravityPose {
    private final Quaternionf eased;
    private final Quaternionf target;
    private final float pivotHeight;
    /** World-space translation added to the pivot. */
    private final Vec3 offset;

    /** Pose without an extra translation; see {@link #GravityPose(Quaternionf, Quaternionf, float, Vec3)}. */
    GravityPose(Quaternionf eased, Quaternionf target, float pivotHeight) {
        this(eased, target, pivotHeight, Vec3.ZERO);
    }

    GravityPose(Quaternionf eased, Quaternionf target, float pivotHeight, Vec3 offset) {
        // Copied because the animation passes its own reusable quaternion fields, which it later
        // overwrites.
        this.eased = new Quaternionf(eased);
        this.target = new Quaternionf(target);
        this.pivotHeight = pivotHeight;
        this.offset = offset;
    }

    /** The eased model-space rotation, e.g. for tilting items held in the hand. */
    public Quaternionf easedRotation() {
        return new Quaternionf(eased);
    }

    /**
     * Maps an entity-local point to world space the same way this pose's model transform does:
     * rotate by the eased rotation about the pivot, which sits {@code pivotHeight} above the feet
     * in the target orientation, plus the offset.
     */
    public Vec3 localToWorld(Vec3 local) {
        // The pivot uses the target rotation, not the eased one. It stays fixed while the eased
        // rotation turns around it. For example, with height 1.8 and a pivot at 0.9 under identity
        // target and zero offset, local (0, 1.8, 0) maps to (0, 0.9, 0) plus eased applied to (0,
        // 0.9, 0).
        Vec3 pivot = RotationUtil.vecPlayerToWorld(new Vec3(0, pivotHeight, 0), target).add(offset);
        Vec3 aroundPivot = RotationUtil.vecPlayerToWorld(
                new Vec3(local.x, local.y - pivotHeight, local.z),
                eased);
        return pivot.add(aroundPivot);
    }

    /**
     * The exact inverse of {@link #applyToModel}: its steps undone in reverse order.
     */
    public void undoFromModel(PoseStack poseStack, Vec3 renderOffset) {
        Vec3 pivot = RotationUtil.vecPlayerToWorld(new Vec3(0, pivotHeight, 0), target).add(offset);
        // This reverses applyToModel's last translation first. The conjugate inverts the rotation
        // only because it is a unit quaternion.
        translateUnlessZero(poseStack, -renderOffset.x, -(renderOffset.y - pivotHeight), -renderOffset.z);
        poseStack.rotate(new Quaternionf(eased).conjugate());
        translateUnlessZero(poseStack, -(pivot.x - renderOffset.x),
                -(pivot.y - renderOffset.y), -(pivot.z - renderOffset.z));
    }

    /** Translate to the pivot, rotate, then translate back, in the animated frame. */
    public void applyToModel(PoseStack poseStack, Vec3 renderOffset) {
        Vec3 pivot = RotationUtil.vecPlayerToWorld(new Vec3(0, pivotHeight, 0), target).add(offset);
        // move to the pivot relative to the render offset, rotate there, then move back
        translateUnlessZero(poseStack, pivot.x - renderOffset.x, pivot.y - renderOffset.y,
                pivot.z - renderOffset.z);
        // The render offset is undone after rotating, so it is applied in the rotated frame, not
        // in world space.
        poseStack.rotate(eased);
        translateUnlessZero(poseStack, renderOffset.x, renderOffset.y - pivotHeight,
                renderOffset.z);
    }

    // skips no-op translations
    private static void translateUnlessZero(PoseStack poseStack, double x, double y, double z) {
        // Exact comparison with zero: only translations of exactly nothing are skipped.
        if (x != 0 || y != 0 || z != 0) {
            poseStack.translate(x, y, z);
        }
    }
}
