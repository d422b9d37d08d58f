// Stand-in helper for Minecraft's blocks with a FACING property (not served by any registry):
// a block whose state carries a facing among the given directions.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.Property;

abstract class FacingBlock extends Block {
    static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    static final Property<Direction> FACING = new Property<>("facing", List.of(Direction.values()));

    FacingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
