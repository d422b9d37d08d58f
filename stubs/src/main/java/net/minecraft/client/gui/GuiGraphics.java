// Stand-in for Minecraft's GuiGraphics (not served by any registry; the GUI is not rebuilt): what is
// submitted to the GUI in a frame, of which only the entity pictures are kept, to be drawn after.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.state.pip.GuiEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public class GuiGraphics {
    private final List<GuiEntityRenderState> entityPictures = new ArrayList<>();

    /** Submits an entity, already extracted to its render state, as a picture in the box (x0, y0)-(x1, y1). */
    public void submitEntityRenderState(EntityRenderState renderState, float scale, Vector3f translation,
                                        Quaternionf rotation, @Nullable Quaternionf overrideCameraAngle, int x0,
                                        int y0, int x1, int y1) {
        entityPictures.add(new GuiEntityRenderState(renderState, translation, rotation, overrideCameraAngle, x0, y0,
                x1, y1, scale));
    }

    /** The entity pictures submitted so far, in order. */
    public List<GuiEntityRenderState> entityPictures() {
        return entityPictures;
    }
}
