// Stand-in for Minecraft's Enchantments (not served by any registry): the enchantments the mod's
// tests name, registered under their ids.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> register(String name) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
        BuiltInRegistries.ENCHANTMENT.register(key.identifier(), new Enchantment(name));
        return key;
    }
}
