// Stand-in for Minecraft's Rotation (not served by any registry): a structure's turn about Y.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90
}
