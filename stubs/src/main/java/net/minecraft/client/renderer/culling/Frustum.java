// Stand-in for Minecraft's Frustum (not served by any registry; the renderer is not rebuilt): the
// bounds of the camera's near plane around the eye.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final AABB nearPlaneBounds;

    public Frustum(AABB nearPlaneBounds) {
        this.nearPlaneBounds = nearPlaneBounds;
    }

    public AABB getNearPlaneBounds() {
        return nearPlaneBounds;
    }
}
