// Stand-in for Minecraft's BedBlock (not served by any registry): a facing and a head or foot part.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BedBlock extends FacingBlock {
    public static final Property<Direction> FACING = FacingBlock.HORIZONTAL_FACING;
    public static final Property<BedPart> PART = Property.of("part", BedPart.class);

    public BedBlock(DyeColor color, BlockBehaviour.Properties properties) {
        // The dye colour is ignored here; Minecraft's BedBlock keeps it and gives it back from
        // getColor.
        super(properties);
    }

    @Override
    protected List<Property<?>> stateProperties() {
        return List.of(FACING, PART);
    }

    @Override
    public VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
                               net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return Shapes.box(0.0, 0.0, 0.0, 1.0, 0.5625, 1.0);
    }
}
