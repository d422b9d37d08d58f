/*
 * Client entry point that hooks the gravity visuals into the game. The constructor puts
 * registration-event handlers on the mod bus and gameplay-event handlers on the game bus. During
 * avatar render-state extraction, the registered modifier stores each avatar's current gravity
 * pose on its render state, and the model reads that pose later. Magnet-wrap payloads from the
 * server go to MagnetWrapClient, which arms an edge roll on the player's animation before the
 * matching gravity change arrives. After a death respawn, the new player's gravity base value is
 * set back to down.
 */
package com.torsarex.gravityshift.client;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.GravityAttributes;
import com.torsarex.gravityshift.client.dev.DevAutopilot;
import com.torsarex.gravityshift.dev.MixinAudit;
import com.torsarex.gravityshift.network.MagnetWrapPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "gravityshift", dist = Dist.CLIENT)
public class GravityShiftClient {
    public GravityShiftClient(IEventBus modEventBus, ModContainer container) {
        modEventBus.addListener(GravityShiftClient::registerRenderStateModifiers);
        modEventBus.addListener(GravityShiftClient::registerPayloadHandlers);
        NeoForge.EVENT_BUS.addListener(GravityShiftClient::resetGravityAfterDeathRespawn);
        if (MixinAudit.ENABLED) {
            NeoForge.EVENT_BUS.addListener(GravityShiftClient::auditMixinsOnFirstTick);
        }
        DevAutopilot.register();
    }

    /** Whether the mixin audit has already run. */
    private static boolean audited;

    private static void auditMixinsOnFirstTick(ClientTickEvent.Post event) {
        // The static flag makes the audit run on the first post-tick only; every later tick
        // returns here, because the listener stays registered.
        if (audited) return;
        audited = true;
        MixinAudit.run("client");
        // Optionally shuts the client down once the audit has finished.
        if (MixinAudit.EXIT_AFTER) {
            Minecraft.getInstance().stop();
        }
    }

    /**
     * Registers a render-state modifier for avatars so the gravity pose is stored on the
     * render state during extraction.
     */
    private static void registerRenderStateModifiers(RegisterRenderStateModifiersEvent event) {
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(
                    T avatar,
                    AvatarRenderState renderState) {
                // Samples the avatar's rotation animation at the current frame time; avatars
                // without a gravity animation, or needing no transform, store nothing.
                GravityRenderContext.storeModelPose(avatar, renderState);
            }
        });
    }

    private static void registerPayloadHandlers(RegisterClientPayloadHandlersEvent event) {
        // Routes magnet-wrap packets to the handler that arms the pending roll.
        event.register(MagnetWrapPayload.TYPE, MagnetWrapClient::handle);
    }

    /**
     * After respawning from death, resets the new player's gravity attribute base value to
     * {@code DOWN}.
     */
    private static void resetGravityAfterDeathRespawn(ClientPlayerNetworkEvent.Clone event) {
        // Clones that do not follow a death leave the gravity attribute alone.
        if (!event.getOldPlayer().isDeadOrDying()) return;
        AttributeInstance gravity = event.getNewPlayer().getAttributes()
                .getInstance(GravityAttributes.GRAVITY_DIRECTION);
        // Skips the reset when the new player has no gravity attribute instance.
        if (gravity != null) {
            gravity.setBaseValue(GravityApi.toAttributeValue(Direction.DOWN));
        }
    }
}
