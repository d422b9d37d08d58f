package com.torsarex.gravityshift.client;

import com.torsarex.gravityshift.GravityApi;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Carries the gravity render pose from render-state extraction to model rendering via the
 * shared {@link EntityRenderState}.
 *
 * <p>Also gates out GUI entity rendering: {@link #beginGuiEntity}/{@link #endGuiEntity} flag
 * it so {@link #modelPose} returns {@code null} meanwhile.
 */
public final class GravityRenderContext {
    public static final ContextKey<GravityPose> GRAVITY_POSE = new ContextKey<>(
            Identifier.fromNamespaceAndPath("gravityshift", "gravity_pose"));

    /**
     * This is one static flag. Nested begin/end pairs restore the outer value through the flag
     * returned by beginGuiEntity.
     */
    private static boolean renderingGuiEntity;

    // frame time set by beginFrame; System.nanoTime() is used until the first frame starts
    private static boolean frameStarted;
    private static long frameNanos;

    private GravityRenderContext() {}

    public static void beginFrame(long nowNanos) {
        frameNanos = nowNanos;
        frameStarted = true;
    }

    private static long frameNanos() {
        // Before the first beginFrame, every call reads the clock again, so two samples in one
        // frame can differ.
        return frameStarted ? frameNanos : System.nanoTime();
    }

    /**
     * The pose an entity's model should render with this frame, or {@code null} if it has
     * no gravity animation or needs no transform.
     */
    public static @Nullable GravityPose visualPose(Entity entity) {
        // Only players carrying an animation tracker get a pose; any other entity gets null.
        if (entity instanceof GravityAnimatedPlayer animated) {
            return animated.gravityshift$getGravityAnimation().sample(
                    GravityApi.getGravityDirection(entity), frameNanos(),
                    entity.getBbHeight(), entity.position());
        }
        return null;
    }

    /**
     * Stores the entity's current visual pose on its render state so the model can later read
     * the same pose from {@link #modelPose(EntityRenderState)}.
     */
    public static void storeModelPose(Entity entity, EntityRenderState state) {
        GravityPose pose = visualPose(entity);
        // With no pose, nothing is written, so the state keeps whatever it already holds under the
        // key.
        if (pose != null) {
            state.setRenderData(GRAVITY_POSE, pose);
        }
    }

    /**
     * The pose the model should be rendered with, or {@code null} if none was stored or a GUI
     * entity is being rendered.
     */
    public static @Nullable GravityPose modelPose(EntityRenderState state) {
        // Checked before the stored data, so a stored pose never applies while a GUI entity
        // renders.
        if (renderingGuiEntity) {
            return null;
        }
        return state.getRenderData(GRAVITY_POSE);
    }

    /**
     * Marks the start of GUI entity rendering and returns the previous flag, to be passed to
     * {@link #endGuiEntity}.
     */
    public static boolean beginGuiEntity() {
        boolean previous = renderingGuiEntity;
        renderingGuiEntity = true;
        return previous;
    }

    public static void endGuiEntity(boolean previous) {
        renderingGuiEntity = previous;
    }
}
