// Stand-in for Minecraft's Bootstrap (not served by any registry): fills the built-in registries
// with the game's own content before mods add theirs.
package net.minecraft.server;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        for (Class<?> content : new Class<?>[] {Attributes.class, Blocks.class, Items.class, DamageTypes.class,
                Enchantments.class}) {
            try {
                Class.forName(content.getName(), true, content.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
