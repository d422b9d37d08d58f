// Stand-in for Minecraft's Items (not served by any registry): the vanilla items the mod's tests
// and recipes name, registered under their ids.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item IRON_INGOT = register("iron_ingot", Item::new);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", Item::new);
    public static final Item ENDER_PEARL = register("ender_pearl", Item::new);
    public static final Item REDSTONE = register("redstone", Item::new);
    public static final Item STICK = register("stick", Item::new);
    public static final Item IRON_SWORD = register("iron_sword", Item::new);
    public static final Item SNOWBALL = register("snowball", Item::new);
    public static final Item BUCKET = register("bucket", BucketItem::new);
    /**
     * A plain item here, so it places no water as Minecraft's water bucket does.
     */
    public static final Item WATER_BUCKET = register("water_bucket", Item::new);
    /**
     * A plain item here, so it places no sign as in Minecraft.
     */
    public static final Item OAK_SIGN = register("oak_sign", Item::new);
    public static final Item SHIELD = register("shield", properties -> new Item(
            properties.component(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS, BlocksAttacks.SHIELD)));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item STONE_STAIRS = block(Blocks.STONE_STAIRS);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item PISTON = block(Blocks.PISTON);

    private Items() {
    }

    private static Item register(String name, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return BuiltInRegistries.ITEM.register(key.identifier(), factory.apply(new Item.Properties().setId(key)));
    }

    private static Item block(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block).orElseThrow();
        return register(id.getPath(), properties -> new BlockItem(block, properties.useBlockDescriptionPrefix()));
    }
}
