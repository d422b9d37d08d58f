// Stand-in for Minecraft's BlockItem (not served by any registry): the item that stands for a block.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** The item made for {@code block}, or null if none was. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.get(block);
    }
}
