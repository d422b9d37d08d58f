// Stand-in for Minecraft's GuiEntityRenderer (not served by any registry; the renderer is not
// rebuilt): draws an entity picture of the GUI: the entity's model, moved and turned as the picture
// says, drawn by the entity's renderer. Only avatars are drawn here.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.render.state.pip.GuiEntityRenderState;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class GuiEntityRenderer {
    private final AvatarRenderer avatarRenderer;

    public GuiEntityRenderer(AvatarRenderer avatarRenderer) {
        this.avatarRenderer = avatarRenderer;
    }

    public void renderToTexture(GuiEntityRenderState state, PoseStack poseStack) {
        poseStack.translate(state.translation().x, state.translation().y, state.translation().z);
        poseStack.rotate(state.rotation());
        avatarRenderer.submit((AvatarRenderState) state.renderState(), 0.0, 0.0, 0.0, poseStack);
    }
}
