// Stand-in for Minecraft's LadderBlock (not served by any registry): a climbable block against a wall, no collision.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.Property;

public class LadderBlock extends FacingBlock {
    public static final Property<Direction> FACING = FacingBlock.HORIZONTAL_FACING;

    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties.noCollision());
    }

    @Override
    protected List<Property<?>> stateProperties() {
        return List.of(FACING);
    }
}
