// Stand-in for Minecraft's Unit (not served by any registry): the single "nothing" value.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
