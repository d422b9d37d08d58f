// Stand-in for Minecraft's InventoryScreen (not served by any registry; the GUI is not rebuilt): the
// screen's drawing of a player as a preview, facing the viewer.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class InventoryScreen {
    /** Draws {@code entity} with its feet at ({@code x}, {@code y}) in the pose stack's frame. */
    public static void renderEntityInInventory(PoseStack poseStack, float x, float y, AbstractClientPlayer entity) {
        AvatarRenderer renderer = Minecraft.getInstance().getAvatarRenderer();
        AvatarRenderState state = renderer.createRenderState(entity, 1.0F);
        state.bodyRot = 0.0F;
        renderer.submit(state, x, y, 0.0, poseStack);
    }
}
