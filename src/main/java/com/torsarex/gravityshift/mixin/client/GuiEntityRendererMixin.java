package com.torsarex.gravityshift.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.torsarex.gravityshift.client.GravityRenderContext;

import net.minecraft.client.gui.render.pip.GuiEntityRenderer;
import net.minecraft.client.gui.render.state.pip.GuiEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Keeps an entity drawn in a GUI screen, such as the inventory's preview, upright: the gravity pose
 * is withheld while the GUI draws the entity's model (see
 * {@link GravityRenderContext#beginGuiEntity}). The screen only builds the entity's render state,
 * the pose stored on it among the rest, and submits it; the model is drawn here, later, when the
 * GUI draws its pictures.
 */
@Mixin(GuiEntityRenderer.class)
public abstract class GuiEntityRendererMixin {

    /**
     * Brackets the whole drawing; the flag that was set before is restored afterwards, even when
     * drawing throws, so a world frame after the screen gets its pose back.
     */
    @WrapMethod(
        method = "renderToTexture(Lnet/minecraft/client/gui/render/state/pip/GuiEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;)V"
    )
    private void gravityshift$renderWithoutGravityPose(
        GuiEntityRenderState state,
        PoseStack poseStack,
        Operation<Void> original
    ) {
        boolean previous = GravityRenderContext.beginGuiEntity();
        try {
            original.call(state, poseStack);
        } finally {
            GravityRenderContext.endGuiEntity(previous);
        }
    }
}
