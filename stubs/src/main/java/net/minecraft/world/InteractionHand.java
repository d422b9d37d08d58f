// Stand-in for Minecraft's InteractionHand (not served by any registry).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
