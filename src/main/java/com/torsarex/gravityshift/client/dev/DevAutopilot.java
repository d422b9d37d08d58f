package com.torsarex.gravityshift.client.dev;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Developer-only client helper that walks the local player forward each client tick, so wall
 * walking can be watched hands-free. It is off on a production runtime and only turns on with
 * `-Dgravityshift.devAutopilot=true`.
 */
public final class DevAutopilot {
    /** True only when the system property is `true`, and never on a production runtime. */
    public static final boolean ENABLED =
        !FMLEnvironment.isProduction() && Boolean.getBoolean("gravityshift.devAutopilot");

    private DevAutopilot() {}

    /** Listens for client ticks when enabled; otherwise does nothing. */
    public static void register() {
        if (ENABLED) {
            NeoForge.EVENT_BUS.addListener(DevAutopilot::drive);
        }
    }

    private static void drive(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            player.zza = 1.0F;
        }
    }
}
