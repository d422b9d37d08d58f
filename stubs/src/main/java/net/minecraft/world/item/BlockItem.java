// Stand-in for Minecraft's BlockItem (not served by any registry): the item that stands for a block
// and places it on the face it is used on.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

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

    /** Places the block's placement state in the free space in front of the clicked face. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.getLevel();
        BlockPos pos = place.getClickedPos();
        BlockState state = block.getStateForPlacement(place);
        if (state == null || !level.getBlockState(pos).isAir()) {
            return InteractionResult.FAIL;
        }
        level.setBlock(pos, state, 11);
        Player player = place.getPlayer();
        if (player == null || !player.isCreative()) {
            place.getItemInHand().setCount(place.getItemInHand().getCount() - 1);
        }
        return InteractionResult.SUCCESS;
    }

    /** The item made for {@code block}, or null if none was. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.get(block);
    }
}
