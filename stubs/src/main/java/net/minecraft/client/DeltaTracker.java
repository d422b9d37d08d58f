// Stand-in for Minecraft's DeltaTracker (not served by any registry): how far into the next tick a frame lies.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
