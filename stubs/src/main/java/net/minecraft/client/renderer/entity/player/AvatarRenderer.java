// Stand-in for Minecraft's AvatarRenderer (not served by any registry; the renderer is not rebuilt):
// fills a player's render state, then runs the avatar render-state modifiers mods registered, as
// NeoForge does; and draws the player's model by the pose stack, keeping the transform the model was
// last drawn with in place of drawing it.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

import org.joml.Matrix4f;

public class AvatarRenderer {
    private final Matrix4f lastModelPose = new Matrix4f();

    /** What is drawn of {@code avatar} in a frame {@code partialTick} into the tick. */
    public AvatarRenderState createRenderState(AbstractClientPlayer avatar, float partialTick) {
        AvatarRenderState state = new AvatarRenderState();
        Vec3 position = avatar.getPosition(partialTick);
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
        state.bodyRot = avatar.getViewYRot(partialTick);
        state.isCrouching = avatar.getPose() == Pose.CROUCHING;
        for (AvatarRenderStateModifier modifier : RegisterRenderStateModifiersEvent.avatarModifiers()) {
            modifier.accept(avatar, state);
        }
        return state;
    }

    /** How far the model sits from the feet: a crouching player's sinks a little. */
    public Vec3 getRenderOffset(AvatarRenderState state) {
        return state.isCrouching ? new Vec3(0.0, -0.125, 0.0) : Vec3.ZERO;
    }

    /** Draws the model with the feet at ({@code x}, {@code y}, {@code z}) in the pose stack's frame. */
    public void submit(AvatarRenderState state, double x, double y, double z, PoseStack poseStack) {
        Vec3 offset = getRenderOffset(state);
        poseStack.pushPose();
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        // A player's model is drawn at its full size.
        setupRotations(state, poseStack, state.bodyRot, 1.0F);
        lastModelPose.set(poseStack.last().pose());
        poseStack.popPose();
    }

    /** Turns the model to face the way the body does, {@code bodyRot}. */
    protected void setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        poseStack.rotate(Axis.YP.rotationDegrees(180.0F - bodyRot));
    }

    /** The transform the model was last drawn with, from model space to the pose stack's frame. */
    public Matrix4f lastModelPose() {
        return new Matrix4f(lastModelPose);
    }
}
