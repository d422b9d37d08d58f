package com.torsarex.gravityshift.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** One of six colored blocks, each setting a single fixed gravity direction. */
public class FixedGravityBlock extends Block {

    /**
     * The gravity this block demands whichever face is touched; GravityContacts.target ignores the
     * face for fixed blocks.
     */
    private final Direction direction;

    public FixedGravityBlock(Direction direction, BlockBehaviour.Properties properties) {
        super(properties);
        this.direction = direction;
    }

    public Direction direction() {
        return direction;
    }
}
