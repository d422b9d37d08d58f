// Stand-in for Minecraft's DyeColor (not served by any registry).
package net.minecraft.world.item;

public enum DyeColor {
    WHITE,
    RED,
    BLUE
}
