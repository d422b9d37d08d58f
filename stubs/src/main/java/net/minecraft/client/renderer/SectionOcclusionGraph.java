// Stand-in for Minecraft's SectionOcclusionGraph (not served by any registry; the renderer is not
// rebuilt): a flag that the visible sections must be worked out again.
package net.minecraft.client.renderer;

public class SectionOcclusionGraph {
    private boolean needsFrustumUpdate;

    public void invalidate() {
        needsFrustumUpdate = true;
    }

    public boolean consumeFrustumUpdate() {
        boolean update = needsFrustumUpdate;
        needsFrustumUpdate = false;
        return update;
    }
}
