// Stand-in for Minecraft's Blocks (not served by any registry): the vanilla blocks the mod and its
// tests name, each with its id.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of());
    public static final Block WATER = register("water", FluidBlock::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block LADDER = register("ladder", LadderBlock::new, BlockBehaviour.Properties.of());
    public static final Block STONE_SLAB = register("stone_slab", SlabBlock::new, BlockBehaviour.Properties.of());
    public static final Block STONE_STAIRS = register("stone_stairs", StairBlock::new, BlockBehaviour.Properties.of());
    public static final Block FURNACE = register("furnace", AbstractFurnaceBlock::new, BlockBehaviour.Properties.of());
    public static final Block PISTON = register("piston", PistonBaseBlock::new, BlockBehaviour.Properties.of());
    /**
     * Minecraft's Blocks has one field per bed colour, such as WHITE_BED; this stub holds them in
     * a map chosen by colour instead.
     */
    public static final ByColor BED = new ByColor();

    private Blocks() {
    }

    private static <B extends Block> B register(String name, Function<BlockBehaviour.Properties, B> factory,
                                                BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return BuiltInRegistries.BLOCK.register(key.identifier(), factory.apply(properties.setId(key)));
    }

    /** One bed block per dye colour. */
    public static final class ByColor {
        private final Map<DyeColor, Block> beds = new EnumMap<>(DyeColor.class);

        private ByColor() {
            for (DyeColor color : DyeColor.values()) {
                String name = color.name().toLowerCase(java.util.Locale.ROOT) + "_bed";
                beds.put(color, register(name, properties -> new BedBlock(color, properties),
                        BlockBehaviour.Properties.of()));
            }
        }

        public Block pick(DyeColor color) {
            return beds.get(color);
        }
    }

    static final class AirBlock extends Block {
        AirBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public boolean isAir() {
            return true;
        }

        @Override
        public RenderShape getRenderShape(net.minecraft.world.level.block.state.BlockState state) {
            return RenderShape.INVISIBLE;
        }
    }

    static final class FluidBlock extends Block {
        FluidBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public boolean isFluidSource() {
            return true;
        }
    }
}
