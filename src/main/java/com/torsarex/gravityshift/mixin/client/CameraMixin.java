/*
 * Bends the vanilla camera to the followed entity's displayed gravity pose. Each Camera.update
 * first opens a GravityRenderContext frame with the current nano time. setRotation then
 * pre-multiplies the pose's eased rotation onto the vanilla look quaternion, and alignWithEntity
 * moves the eye along the pose's local up. The rotation last applied is remembered so that any
 * change raises a flag. LevelExtractorMixin reads and clears that flag through
 * consumeGravityRotationChange to force a section occlusion update.
 */
package com.torsarex.gravityshift.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torsarex.gravityshift.client.GravityCamera;
import com.torsarex.gravityshift.client.GravityPose;
import com.torsarex.gravityshift.client.GravityRenderContext;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin implements GravityCamera {

    /**
     * Shadowed vanilla state: the followed entity, plus the previous and current eye heights that
     * are interpolated by partialTicks.
     */
    @Shadow private @Nullable Entity entity;
    @Shadow private float eyeHeightOld;
    @Shadow private float eyeHeight;

    /**
     * Last gravity rotation folded into the camera, starting as the identity (0,0,0,1); it is
     * compared component by component on each setRotation to detect a change.
     */
    @Unique
    private final Quaternionf gravityshift$appliedGravityRotation = new Quaternionf();

    /**
     * Set whenever the applied rotation differs from the previous one and cleared only by
     * consumeGravityRotationChange, so each change is reported once.
     */
    @Unique
    private boolean gravityshift$gravityRotationChanged;

    @Inject(method = "update(Lnet/minecraft/client/DeltaTracker;)V", at = @At("HEAD"))
    private void gravityshift$beginGravityFrame(DeltaTracker deltaTracker, CallbackInfo ci) {
        // Opens the render context's frame with a monotonic timestamp at the head of update,
        // before the camera reads any visual pose during this update.
        GravityRenderContext.beginFrame(System.nanoTime());
    }

    /**
     * Folds the eased gravity rotation from {@link GravityRenderContext#visualPose}
     * into {@link Camera#setRotation} by pre-multiplying it onto the vanilla
     * rotation, and records whether the applied rotation changed.
     */
    @WrapOperation(
        method = "setRotation(FFF)V",
        at = @At(value = "INVOKE", target = "Lorg/joml/Quaternionf;rotationYXZ(FFF)Lorg/joml/Quaternionf;")
    )
    private Quaternionf gravityshift$rotateCameraForGravity(
        Quaternionf rotation,
        float angleY,
        float angleX,
        float angleZ,
        Operation<Quaternionf> original
    ) {
        // The vanilla quaternion is built first; premul then forms gravity * look, so the look
        // rotation is applied inside the gravity rotation.
        Quaternionf result = original.call(rotation, angleY, angleX, angleZ);

        GravityPose pose = entity == null ? null : GravityRenderContext.visualPose(entity);
        Quaternionf gravityRotation = pose == null ? null : pose.easedRotation();

        // Tracking runs even without a pose, so losing a pose (a return to identity) also counts
        // as a change.
        gravityshift$trackAppliedGravityRotation(gravityRotation);
        if (gravityRotation == null) {
            return result;
        }
        return result.premul(gravityRotation);
    }

    @Unique
    private void gravityshift$trackAppliedGravityRotation(@Nullable Quaternionf gravityRotation) {
        // A missing rotation is treated as identity; with exact float comparison, every easing
        // step however small marks a change.
        Quaternionf applied = gravityshift$appliedGravityRotation;
        float x = gravityRotation == null ? 0.0f : gravityRotation.x();
        float y = gravityRotation == null ? 0.0f : gravityRotation.y();
        float z = gravityRotation == null ? 0.0f : gravityRotation.z();
        float w = gravityRotation == null ? 1.0f : gravityRotation.w();

        if (applied.x() != x || applied.y() != y || applied.z() != z || applied.w() != w) {
            applied.set(x, y, z, w);
            gravityshift$gravityRotationChanged = true;
        }
    }

    @Override
    public boolean gravityshift$consumeGravityRotationChange() {
        // Read-and-clear: a second call with no new change in between returns false.
        boolean changed = gravityshift$gravityRotationChanged;
        gravityshift$gravityRotationChanged = false;
        return changed;
    }

    /**
     * Places the camera eye along the entity's displayed local up axis instead
     * of world up.
     */
    @WrapOperation(
        method = "alignWithEntity",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setPosition(DDD)V")
    )
    private void gravityshift$placeEyeAlongLocalUp(
        Camera camera,
        double x,
        double y,
        double z,
        Operation<Void> original,
        float partialTicks
    ) {
        // Uses vanilla's coordinates when there is no entity or no pose.
        Vec3 eye = gravityshift$eyeAlongLocalUp(partialTicks);
        if (eye == null) {
            original.call(camera, x, y, z);
        } else {
            original.call(camera, eye.x, eye.y, eye.z);
        }
    }

    /**
     * Same placement for the branch that sets the camera position from a vector.
     */
    @WrapOperation(
        method = "alignWithEntity",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/Camera;setPosition(Lnet/minecraft/world/phys/Vec3;)V",
            ordinal = 0
        )
    )
    private void gravityshift$placeEyeAlongLocalUpInMinecart(
        Camera camera,
        Vec3 position,
        Operation<Void> original,
        float partialTicks
    ) {
        // A non-null eye implies a non-null entity, so entity is dereferenced only when it exists.
        // Example: if localToWorld turned (0,1.62,0) into (0,-1.62,0), a vanilla position
        // base+(0,1.62,0) becomes base+(0,1.62,0)+(0,-1.62,0)-(0,1.62,0) = base-(0,1.62,0).
        Vec3 eye = gravityshift$eyeAlongLocalUp(partialTicks);
        // Without a pose the vector position computed by vanilla is kept. With one, that position
        // keeps its base (the vehicle's interpolated position) and only its world-up eye offset
        // turns to local up.
        original.call(camera, eye == null ? position : position.add(eye.subtract(entity.getPosition(partialTicks)))
            .subtract(0.0, Mth.lerp(partialTicks, eyeHeightOld, eyeHeight), 0.0));
    }

    @Unique
    private @Nullable Vec3 gravityshift$eyeAlongLocalUp(float partialTicks) {
        if (entity == null) {
            return null;
        }
        GravityPose pose = GravityRenderContext.visualPose(entity);
        if (pose == null) {
            return null;
        }
        // Interpolated between the previous and current eye height; with partialTicks 0.5 and
        // heights 1.27 then 1.62 this gives 1.445.
        double eyeHeight = Mth.lerp(partialTicks, eyeHeightOld, this.eyeHeight);
        // The eye offset is built straight up in the entity's local frame, turned to world space
        // by the pose, and added to the interpolated entity position.
        return entity.getPosition(partialTicks).add(pose.localToWorld(new Vec3(0.0, eyeHeight, 0.0)));
    }
}
