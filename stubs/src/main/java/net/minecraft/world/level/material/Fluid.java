// Stand-in for Minecraft's Fluid (not served by any registry): a fluid kind, named by fluid tags.
package net.minecraft.world.level.material;

public class Fluid {
}
