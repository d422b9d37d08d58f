package com.torsarex.gravityshift.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Magnetic: a touched face pulls gravity toward the block, so one block can set any of the six
 * directions. Walking off its edge rolls the player around onto the side face
 * (see {@link MagnetEdgeWrap}).
 */
public class MagnetBlock extends Block {

    /**
     * Has no behavior of its own; GravityContacts and MagnetEdgeWrap recognize it by instanceof
     * checks on the block.
     */
    public MagnetBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
