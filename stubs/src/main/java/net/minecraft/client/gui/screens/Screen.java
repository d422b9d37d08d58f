// Stand-in for Minecraft's Screen (not served by any registry; the GUI is not rebuilt): a screen the
// client shows over the level, drawn into the GUI each frame.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Screen {
    public abstract void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
