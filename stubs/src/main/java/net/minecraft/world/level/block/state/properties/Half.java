// Stand-in for Minecraft's Half (not served by any registry).
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP,
    BOTTOM
}
