// Stand-in for Minecraft's GuiEntityRenderState (not served by any registry): an entity picture in
// the GUI, holding the entity's render state and how it is placed in its box.
package net.minecraft.client.gui.render.state.pip;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public record GuiEntityRenderState(EntityRenderState renderState, Vector3f translation, Quaternionf rotation,
                                   @Nullable Quaternionf overrideCameraAngle, int x0, int y0, int x1, int y1,
                                   float scale) {
}
