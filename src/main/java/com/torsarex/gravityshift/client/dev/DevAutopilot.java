package com.torsarex.gravityshift.client.dev;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Developer-only client helper that holds the forward key down on each client tick, so the local
 * player walks forward and wall walking can be watched hands-free. It holds the key rather than
 * setting the player's movement input, which the player reads from its keys at the start of each
 * of its ticks. It is off on a production runtime and only turns on with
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
        Minecraft.getInstance().options.keyUp.setDown(true);
    }
}
