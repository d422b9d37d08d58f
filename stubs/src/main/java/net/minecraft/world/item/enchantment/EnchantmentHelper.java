// Stand-in for Minecraft's EnchantmentHelper (not served by any registry): the knockback a weapon adds.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static float getKnockbackBonus(ItemStack weapon) {
        return weapon.getEnchantmentLevel(BuiltInRegistries.ENCHANTMENT.getOrThrow(Enchantments.KNOCKBACK));
    }
}
