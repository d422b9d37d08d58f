// Stand-in for Minecraft's loot tables (not served by any registry): what each block drops, as
// the server loaded it.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class LootTables {
    private final Map<Block, List<ItemLike>> blockDrops = new HashMap<>();

    public void setBlockDrops(Block block, List<ItemLike> drops) {
        blockDrops.put(block, List.copyOf(drops));
    }

    public List<ItemStack> dropsOf(Block block) {
        return blockDrops.getOrDefault(block, List.of()).stream().map(ItemStack::new).toList();
    }
}
