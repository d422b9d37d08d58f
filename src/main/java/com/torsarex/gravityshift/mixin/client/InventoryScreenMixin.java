package com.torsarex.gravityshift.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.torsarex.gravityshift.client.GravityRenderContext;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Keeps the entity preview of a GUI screen upright: the gravity pose is withheld while the
 * entity is drawn there (see {@link GravityRenderContext#beginGuiEntity}).
 */
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin {

    /**
     * Brackets the whole drawing; the flag that was set before is restored afterwards, even when
     * drawing throws, so a world frame after the screen gets its pose back.
     */
    @WrapMethod(method = "renderEntityInInventory")
    private static void gravityshift$renderWithoutGravityPose(
        PoseStack poseStack,
        float x,
        float y,
        AbstractClientPlayer entity,
        Operation<Void> original
    ) {
        boolean previous = GravityRenderContext.beginGuiEntity();
        try {
            original.call(poseStack, x, y, entity);
        } finally {
            GravityRenderContext.endGuiEntity(previous);
        }
    }
}
