// Stand-in for Minecraft's client (not served by any registry; the game is not rebuilt): the
// running client, its options, local player and level, whether it was asked to stop, its tick,
// which ticks the local player, the screen it shows, and its frame: the camera follows the player,
// the level is extracted, its players are drawn around the camera, and then the GUI: the screen
// submits its entity pictures, which are drawn after it.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.render.pip.GuiEntityRenderer;
import net.minecraft.client.gui.render.state.pip.GuiEntityRenderState;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Options options = new Options();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;
    private volatile boolean running = true;
    private final Camera camera = new Camera();
    private final AvatarRenderer avatarRenderer = new AvatarRenderer();
    private final LevelExtractor levelExtractor = new LevelExtractor(avatarRenderer);
    private final GuiEntityRenderer guiEntityRenderer = new GuiEntityRenderer(avatarRenderer);

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    /** Shows {@code screen} over the level, or none. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
    }

    /** One client tick: the local player reads its keys and moves in the client's level. */
    public void tick() {
        if (player != null) {
            player.tick();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public AvatarRenderer getAvatarRenderer() {
        return avatarRenderer;
    }

    public LevelExtractor getLevelExtractor() {
        return levelExtractor;
    }

    /** Renders one frame {@code partialTick} into the tick, seen from the local player. */
    public void renderFrame(float partialTick) {
        if (player == null) {
            return;
        }
        if (camera.entity() != player) {
            camera.setEntity(player);
        }
        DeltaTracker deltaTracker = runsNormally -> partialTick;
        camera.update(deltaTracker);
        levelExtractor.extract(deltaTracker, camera, partialTick);
        Vec3 eye = camera.position();
        for (AvatarRenderState state : levelExtractor.avatars()) {
            avatarRenderer.submit(state, state.x - eye.x, state.y - eye.y, state.z - eye.z, new PoseStack());
        }
        if (screen != null) {
            GuiGraphics guiGraphics = new GuiGraphics();
            screen.render(guiGraphics, 0, 0, partialTick);
            for (GuiEntityRenderState picture : guiGraphics.entityPictures()) {
                guiEntityRenderer.renderToTexture(picture, new PoseStack());
            }
        }
    }
}
