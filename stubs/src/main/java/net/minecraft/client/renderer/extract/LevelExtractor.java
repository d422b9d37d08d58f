// Stand-in for Minecraft's LevelExtractor (not served by any registry; the renderer is not
// rebuilt): each frame it refreshes the visible sections when asked and extracts the render states
// of the players in the camera entity's level; it finds the block the camera is inside, written from
// what the mod's mixin names.
package net.minecraft.client.renderer.extract;

import net.minecraft.client.Camera;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SectionOcclusionGraph;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.lang3.tuple.Pair;
import org.jspecify.annotations.Nullable;

public class LevelExtractor {
    private final SectionOcclusionGraph sectionOcclusionGraph = new SectionOcclusionGraph();
    private final AvatarRenderer avatarRenderer;
    private final List<AvatarRenderState> avatars = new ArrayList<>();
    private int sectionRefreshes;

    public LevelExtractor(AvatarRenderer avatarRenderer) {
        this.avatarRenderer = avatarRenderer;
    }

    /** How many times the visible sections were worked out again. */
    public int sectionRefreshes() {
        return sectionRefreshes;
    }

    /** The players' render states extracted by the last frame. */
    public List<AvatarRenderState> avatars() {
        return avatars;
    }

    public void extract(DeltaTracker deltaTracker, Camera camera, float worldPartialTicks) {
        if (sectionOcclusionGraph.consumeFrustumUpdate()) {
            sectionRefreshes++;
        }
        avatars.clear();
        if (camera.entity() != null) {
            for (Entity entity : camera.entity().level().getAllEntities()) {
                if (entity instanceof AbstractClientPlayer player) {
                    avatars.add(avatarRenderer.createRenderState(player, worldPartialTicks));
                }
            }
        }
    }

    /** The block around the eye that blocks the view, probed at the eight corners of a small box. */
    public static @Nullable Pair<BlockState, BlockPos> getViewBlockingStateAndPos(LocalPlayer player, Frustum frustum) {
        if (player.noPhysics) {
            return null;
        }
        Vec3 eye = player.getEyePosition();
        AABB nearPlaneBounds = frustum.getNearPlaneBounds().move(eye);
        double horizontalSpan = player.getBbWidth() * 0.8F;
        double verticalSpan = 0.1F * player.getScale();
        BlockPos.MutableBlockPos testPos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 8; i++) {
            testPos.set(eye.x + ((i & 1) - 0.5) * horizontalSpan, eye.y + ((i >> 1 & 1) - 0.5) * verticalSpan,
                    eye.z + ((i >> 2 & 1) - 0.5) * horizontalSpan);
            BlockState state = player.level().getBlockState(testPos);
            if (state.getRenderShape() != RenderShape.INVISIBLE && state.isViewBlocking(player.level(), testPos, nearPlaneBounds)) {
                return Pair.of(state, testPos.immutable());
            }
        }
        return null;
    }
}
