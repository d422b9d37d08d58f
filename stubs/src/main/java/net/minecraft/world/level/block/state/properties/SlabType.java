// Stand-in for Minecraft's SlabType (not served by any registry).
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP,
    BOTTOM,
    DOUBLE
}
