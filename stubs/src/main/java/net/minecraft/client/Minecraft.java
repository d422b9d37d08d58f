// Stand-in for Minecraft's client (not served by any registry; the game is not rebuilt): the
// running client, its local player and level, and whether it was asked to stop.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    private volatile boolean running = true;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }
}
