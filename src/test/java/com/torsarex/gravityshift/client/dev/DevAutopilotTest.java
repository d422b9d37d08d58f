package com.torsarex.gravityshift.client.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mojang.authlib.GameProfile;
import com.torsarex.gravityshift.TestGame;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;

/**
 * DevAutopilot reads its property once, when the mod boots: mod.xml runs this class alone in a JVM
 * started with {@code -Dgravityshift.devAutopilot=true}.
 */
class DevAutopilotTest {
    @Test
    void drivesTheLocalPlayerForwardOnEachClientTick() {
        assumeTrue(Boolean.getBoolean("gravityshift.devAutopilot"), "needs -Dgravityshift.devAutopilot=true");
        StandInLoader loader = TestGame.LOADER;
        new ClientPacketListener(Minecraft.getInstance(), new GameProfile(UUID.randomUUID(), "autopilot"))
                .handleLogin(-1, Level.OVERWORLD);
        loader.tickClient();
        assertEquals(1.0F, Minecraft.getInstance().player.zza);
    }
}
