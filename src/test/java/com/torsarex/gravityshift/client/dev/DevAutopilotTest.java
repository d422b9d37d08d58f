/*
 * Checks that with the dev autopilot property on, the client walks the local player forward. It
 * logs in a client, lays stone, faces the player south, runs twenty client ticks and expects
 * movement along +z only.
 */
package com.torsarex.gravityshift.client.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mojang.authlib.GameProfile;
import com.torsarex.gravityshift.TestGame;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;

/**
 * DevAutopilot reads its property once, when the mod boots: mod.xml runs this class alone in a JVM
 * started with {@code -Dgravityshift.devAutopilot=true}.
 */
class DevAutopilotTest {
    @Test
    void holdsTheForwardKeySoTheLocalPlayerWalksTheWayItFaces() {
        // Without the property the test is skipped, not failed.
        assumeTrue(Boolean.getBoolean("gravityshift.devAutopilot"), "needs -Dgravityshift.devAutopilot=true");
        StandInLoader loader = TestGame.LOADER;
        // Logging in gives Minecraft the local player that the next line reads.
        new ClientPacketListener(Minecraft.getInstance(), new GameProfile(UUID.randomUUID(), "autopilot"))
                .handleLogin(-1, Level.OVERWORLD);
        LocalPlayer player = Minecraft.getInstance().player;
        // The floor is at y 64, from x -2 to 2 and z -2 to 10, so the walk south stays on stone.
        for (BlockPos pos : BlockPos.betweenClosed(-2, 64, -2, 2, 64, 10)) {
            player.level().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        // A yaw of zero faces south, along +z.
        player.snapTo(0.5, 65.0, 0.5, 0.0F, 0.0F);
        for (int i = 0; i < 20; i++) {
            loader.tickClient();
        }
        // Unchanged x and y show the player went straight ahead and neither sank nor fell.
        assertEquals(0.5, player.getX(), 1.0E-9);
        assertEquals(65.0, player.getY(), 1.0E-9);
        assertTrue(player.getZ() > 3.0, () -> "walked only to z " + player.getZ());
    }
}
