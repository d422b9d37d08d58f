// Stand-in for Minecraft's AvatarRenderState (not served by any registry).
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends EntityRenderState {
}
