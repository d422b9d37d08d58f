// Stand-in for Minecraft's BedPart (not served by any registry).
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD,
    FOOT
}
