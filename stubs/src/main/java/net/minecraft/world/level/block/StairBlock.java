// Stand-in for Minecraft's StairBlock (not served by any registry): a facing and a half.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;

public class StairBlock extends FacingBlock {
    public static final Property<Direction> FACING = FacingBlock.HORIZONTAL_FACING;
    public static final Property<Half> HALF = new Property<>("half", List.of(Half.BOTTOM, Half.TOP));

    public StairBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected List<Property<?>> stateProperties() {
        return List.of(FACING, HALF);
    }
}
