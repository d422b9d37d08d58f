// Stand-in for Minecraft's BucketItem (not served by any registry): an empty bucket that picks up
// the fluid source the player looks at, within reach.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BucketItem extends Item {
    public BucketItem(Item.Properties properties) {
        super(properties);
    }

    /** Clips from the eye along the look to the first fluid source, takes it up and fills the bucket. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        Vec3 eye = player.getEyePosition();
        Vec3 reach = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        BlockHitResult hit = level.clip(new ClipContext(eye, reach, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.SOURCE_ONLY, player));
        if (hit.getType() != HitResult.Type.BLOCK || !level.getBlockState(hit.getBlockPos()).isFluidSource()) {
            return InteractionResult.PASS;
        }
        level.setBlock(hit.getBlockPos(), Blocks.AIR.defaultBlockState(), 11);
        ItemStack stack = player.getItemInHand(hand);
        ItemStack filled = new ItemStack(Items.WATER_BUCKET);
        if (stack.getCount() > 1) {
            stack.setCount(stack.getCount() - 1);
            player.drop(filled, false);
        } else {
            player.setItemInHand(hand, filled);
        }
        return InteractionResult.SUCCESS;
    }
}
