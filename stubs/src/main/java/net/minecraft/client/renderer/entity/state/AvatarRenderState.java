// Stand-in for Minecraft's AvatarRenderState (not served by any registry): what is drawn of a
// player this frame.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends EntityRenderState {
    /** The way the body faces, in degrees of yaw. */
    public float bodyRot;
    public boolean isCrouching;
}
