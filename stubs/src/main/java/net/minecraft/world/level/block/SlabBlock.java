// Stand-in for Minecraft's SlabBlock (not served by any registry): the bottom or top half of a
// block, or both.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final Property<SlabType> TYPE = new Property<>("type",
            List.of(SlabType.BOTTOM, SlabType.TOP, SlabType.DOUBLE));

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected List<Property<?>> stateProperties() {
        // Only the slab type; Minecraft's SlabBlock also carries a waterlogged property.
        return List.of(TYPE);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (state.getValue(TYPE)) {
            case BOTTOM -> Shapes.box(0.0, 0.0, 0.0, 1.0, 0.5, 1.0);
            case TOP -> Shapes.box(0.0, 0.5, 0.0, 1.0, 1.0, 1.0);
            case DOUBLE -> Shapes.block();
        };
    }
}
