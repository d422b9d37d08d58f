/*
 * Both hooks run during level extraction. The first ORs the camera's one-shot gravity-turn flag
 * into vanilla's frustum-update answer, so a camera turned only by gravity still refreshes its
 * sections. The second replaces vanilla's view-blocking probe, for any gravity other than down,
 * with a version that samples eight corners around the eye in the player's local frame.
 */
package com.torsarex.gravityshift.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.client.GravityCamera;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SectionOcclusionGraph;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Camera-side stages of level extraction under gravity:
 *
 * <ul>
 *   <li>a gravity rotation of the camera forces a section occlusion update;</li>
 *   <li>the "camera inside a block" probe samples around the eye in the
 *       player's local frame.</li>
 * </ul>
 */
@Mixin(LevelExtractor.class)
public abstract class LevelExtractorMixin {

    @WrapOperation(
        method = "extract(Lnet/minecraft/client/DeltaTracker;Lnet/minecraft/client/Camera;F)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/SectionOcclusionGraph;consumeFrustumUpdate()Z"
        )
    )
    private boolean gravityshift$refreshSectionsWhenGravityTurnsCamera(
        SectionOcclusionGraph graph,
        Operation<Boolean> original,
        DeltaTracker deltaTracker,
        Camera camera,
        float worldPartialTicks
    ) {
        // Both calls run before the OR so that the gravity flag is cleared on every extraction; a
        // short-circuited OR would leave the flag set whenever vanilla already reports an update.
        boolean frustumUpdate = original.call(graph);
        boolean gravityTurned = ((GravityCamera) camera).gravityshift$consumeGravityRotationChange();
        return frustumUpdate || gravityTurned;
    }

    /**
     * Probes the 8 corners around the eye in the player's local frame when
     * gravity is not down; with down gravity vanilla's probe runs unchanged.
     */
    @Inject(
        method = "getViewBlockingStateAndPos(Lnet/minecraft/client/player/LocalPlayer;Lnet/minecraft/client/renderer/culling/Frustum;)Lorg/apache/commons/lang3/tuple/Pair;",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void gravityshift$probeAroundLocalEye(
        LocalPlayer player,
        Frustum frustum,
        CallbackInfoReturnable<Pair<BlockState, BlockPos>> cir
    ) {
        Direction gravity = GravityApi.getGravityDirection(player);
        if (gravity == Direction.DOWN) {
            return;
        }

        // Players with noPhysics set report no blocking block, and no sampling takes place.
        if (player.noPhysics) {
            cir.setReturnValue(null);
            return;
        }

        // The eye is the feet position plus the eye height along local up rather than world up.
        Vec3 eyePosition = player.position().add(
                RotationUtil.vecPlayerToWorld(0.0, player.getEyeHeight(), 0.0, gravity));
        // Near-plane bounds are moved to the eye and shared by every sample's isViewBlocking
        // check.
        AABB nearPlaneBounds = frustum.getNearPlaneBounds().move(eyePosition);
        Level level = player.level();
        // The sideways span is 80% of the bounding-box width, and the span along local up is 0.1
        // times the player's scale; a width of 0.6 gives 0.48, so samples sit ±0.24 from the eye.
        double horizontalSpan = player.getBbWidth() * 0.8f;
        double verticalSpan = 0.1f * player.getScale();
        BlockPos.MutableBlockPos testPos = new BlockPos.MutableBlockPos();

        // Bits 0, 1 and 2 of i choose -0.5 or +0.5 on local x, y and z, so the eight iterations
        // visit every corner; i=5 (binary 101) gives (+0.5, -0.5, +0.5).
        for (int i = 0; i < 8; i++) {
            double localX = (i >> 0 & 1) - 0.5f;
            double localY = (i >> 1 & 1) - 0.5f;
            double localZ = (i >> 2 & 1) - 0.5f;
            Vec3 sample = eyePosition.add(RotationUtil.vecPlayerToWorld(
                    localX * horizontalSpan,
                    localY * verticalSpan,
                    localZ * horizontalSpan,
                    gravity));
            // Doubles are floored to the containing block; the mutable position is reused, so a
            // hit returns an immutable copy.
            testPos.set(sample.x, sample.y, sample.z);
            BlockState blockState = level.getBlockState(testPos);
            // The first corner, in order of i, whose block is visible and blocks the view within
            // the near-plane bounds is returned.
            if (blockState.getRenderShape() != RenderShape.INVISIBLE
                    && blockState.isViewBlocking(level, testPos, nearPlaneBounds)) {
                cir.setReturnValue(Pair.of(blockState, testPos.immutable()));
                return;
            }
        }
        // No corner is blocked: the result is null, and vanilla's probe is still cancelled.
        cir.setReturnValue(null);
    }
}
