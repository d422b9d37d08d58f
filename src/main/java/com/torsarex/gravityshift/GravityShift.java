/*
 * Wires the mod into the loader. The constructor registers attributes, game rules, blocks, the
 * network payload, the synced config and game tests on the mod event bus, then hooks player and
 * server-tick handlers on the game bus. GravityEvents resets or restores gravity on death and
 * respawn, and queues dismounted or woken players so their gravity resumes at tick end.
 * GravityBlockContacts receives logout, dimension-change and clone events.
 */
package com.torsarex.gravityshift;

import com.mojang.logging.LogUtils;
import com.torsarex.gravityshift.block.GravityBlockContacts;
import com.torsarex.gravityshift.block.GravityBlocks;
import com.torsarex.gravityshift.command.GravityCommand;
import com.torsarex.gravityshift.dev.MixinAudit;
import com.torsarex.gravityshift.gametest.GravityGameTests;
import com.torsarex.gravityshift.network.MagnetWrapPayload;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

@Mod(GravityShift.MODID)
public class GravityShift {
    public static final String MODID = "gravityshift";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GravityShift(IEventBus modEventBus, ModContainer modContainer) {
        GravityAttributes.ATTRIBUTES.register(modEventBus);
        modEventBus.addListener(GravityAttributes::attachToPlayers);

        GravityGameRules.GAME_RULES.register(modEventBus);

        GravityBlocks.register(modEventBus);

        // Network payload registration.
        modEventBus.addListener(MagnetWrapPayload::register);

        // A synced config is sent by the server to connecting clients, so both sides read the same
        // values.
        modContainer.registerConfig(ModConfig.Type.SYNCED, GravityConfig.SPEC);
        modEventBus.addListener(GravityCommand::onConfigReloading);

        GravityGameTests.register(modEventBus);

        NeoForge.EVENT_BUS.addListener(GravityCommand::register);
        NeoForge.EVENT_BUS.addListener(GravityEvents::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(GravityEvents::onPlayerRespawn);
        NeoForge.EVENT_BUS.addListener(GravityEvents::onDismount);
        NeoForge.EVENT_BUS.addListener(GravityEvents::onWakeUp);
        // Drains the resume queue filled by onDismount and onWakeUp, so those two listeners rely
        // on this one being registered.
        NeoForge.EVENT_BUS.addListener(GravityEvents::onServerTickEnd);
        NeoForge.EVENT_BUS.addListener(GravityBlockContacts::onLoggedOut);
        NeoForge.EVENT_BUS.addListener(GravityBlockContacts::onChangedDimension);
        NeoForge.EVENT_BUS.addListener(GravityBlockContacts::onClone);
        // The flag is read once, at construction.
        if (MixinAudit.ENABLED) {
            NeoForge.EVENT_BUS.addListener(GravityShift::auditMixinsOnServerStart);
        }
    }

    private static void auditMixinsOnServerStart(ServerAboutToStartEvent event) {
        MixinAudit.run("server");
    }

}
