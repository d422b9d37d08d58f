package com.torsarex.gravityshift.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torsarex.gravityshift.client.GravityPose;
import com.torsarex.gravityshift.client.GravityRenderContext;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Turns an avatar's model by the gravity pose stored on its render state during extraction
 * (see {@link GravityRenderContext#storeModelPose}).
 */
@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {

    @Shadow
    public abstract Vec3 getRenderOffset(AvatarRenderState state);

    /**
     * Applied before the model is turned to face the body's way, so that yaw turns about the
     * player's own up axis. The pose stack already holds the render offset here, which
     * {@link GravityPose#applyToModel} carries into the turned frame.
     */
    @Inject(
        method = "setupRotations(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;FF)V",
        at = @At("HEAD")
    )
    private void gravityshift$applyGravityPose(AvatarRenderState state, PoseStack poseStack, float bodyRot,
            float scale, CallbackInfo ci) {
        // modelPose is null when no pose was stored or while a GUI entity renders.
        GravityPose pose = GravityRenderContext.modelPose(state);
        if (pose != null) {
            pose.applyToModel(poseStack, getRenderOffset(state));
        }
    }
}
