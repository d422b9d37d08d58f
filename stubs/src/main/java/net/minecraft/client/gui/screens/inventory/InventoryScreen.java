// Stand-in for Minecraft's InventoryScreen (not served by any registry; the GUI is not rebuilt): the
// player's inventory, of which only the preview of the player is drawn. The preview is built here
// as the entity's render state and submitted to the GUI, which draws it later.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public class InventoryScreen extends Screen {
    private final Player player;

    public InventoryScreen(Player player) {
        this.player = player;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderEntityInInventory(guiGraphics, 26, 8, 75, 78, 30.0F, new Vector3f(), new Quaternionf(), null, player);
    }

    /** Builds {@code entity}'s render state, running the render-state modifiers, and submits it to the GUI. */
    public static void renderEntityInInventory(GuiGraphics guiGraphics, int x0, int y0, int x1, int y1, float scale,
                                               Vector3f translation, Quaternionf rotation,
                                               @Nullable Quaternionf overrideCameraAngle, LivingEntity entity) {
        AvatarRenderState state = Minecraft.getInstance().getAvatarRenderer()
                .createRenderState((AbstractClientPlayer) entity, 1.0F);
        guiGraphics.submitEntityRenderState(state, scale, translation, rotation, overrideCameraAngle, x0, y0, x1, y1);
    }
}
