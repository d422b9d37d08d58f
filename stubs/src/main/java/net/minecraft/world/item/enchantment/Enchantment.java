// Stand-in for Minecraft's Enchantment (not served by any registry): an enchantment kind, by name.
package net.minecraft.world.item.enchantment;

public record Enchantment(String name) {
}
