/*
 * Registers the six fixed-direction gravity blocks, the magnet block, a block item for each, and
 * one creative tab in NeoForge deferred registers under the "gravityshift" namespace. The static
 * block creates every entry when the class loads. register then attaches the three registers to
 * the mod event bus, and the holders resolve only after that. FIXED is filled in Direction order,
 * so fixed() can look a block up by its direction's 3D data value, and the tab shows the blocks in
 * that same order.
 */
package com.torsarex.gravityshift.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The six fixed-direction blocks (one per {@link Direction}, so one for every gravity
 * direction) plus the magnet block, and their creative tab.
 */
public final class GravityBlocks {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("gravityshift");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("gravityshift");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "gravityshift");

    /** Indexed by {@link Direction#get3DDataValue()} — the registration loop guarantees the order. */
    private static final List<DeferredBlock<FixedGravityBlock>> FIXED = new ArrayList<>();

    public static final DeferredBlock<MagnetBlock> MAGNET_BLOCK;

    public static final DeferredItem<BlockItem> MAGNET_BLOCK_ITEM;

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB;

    static {
        // Direction.values() runs DOWN, UP, NORTH, SOUTH, WEST, EAST, whose 3D data values are 0
        // through 5, so each block's list index equals its direction's value; e.g. WEST is added
        // fifth, at index 4.
        for (Direction direction : Direction.values()) {
            // The lambda captures this iteration's direction, so "gravity_block_north" is built as
            // a FixedGravityBlock bound to NORTH.
            DeferredBlock<FixedGravityBlock> block = BLOCKS.registerBlock(
                    "gravity_block_" + direction.getSerializedName(),
                    p -> new FixedGravityBlock(direction, p),
                    p -> solid(p, mapColor(direction)));
            // All six fixed-block items share one lore key, since the blocks differ only in
            // direction and color.
            ITEMS.registerSimpleBlockItem(block,
                    p -> withLore(p, "block.gravityshift.gravity_block.lore"));
            FIXED.add(block);
        }
        MAGNET_BLOCK = BLOCKS.registerBlock(
                "magnet_block", MagnetBlock::new, p -> solid(p, MapColor.COLOR_PURPLE));
        MAGNET_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(
                MAGNET_BLOCK, p -> withLore(p, "block.gravityshift.magnet_block.lore"));
        TAB = TABS.register(
                "gravity_blocks", () -> CreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.gravityshift.gravity_blocks"))
                        .icon(() -> new ItemStack(MAGNET_BLOCK.get()))
                        .displayItems((parameters, output) -> {
                            // The displayItems lambda runs when the tab is filled, after
                            // registration, so get() on the holders returns the registered blocks.
                            FIXED.forEach(block -> output.accept(block.get()));
                            output.accept(MAGNET_BLOCK.get());
                        })
                        .build());
    }

    private GravityBlocks() {}

    /**
     * The holders above return nothing from get() until this has been called with the mod bus.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        TABS.register(modEventBus);
    }

    /** The block that sets the given direction. */
    public static FixedGravityBlock fixed(Direction direction) {
        // This depends on the index order that the loop establishes.
        return FIXED.get(direction.get3DDataValue()).get();
    }

    private static BlockBehaviour.Properties solid(BlockBehaviour.Properties properties, MapColor color) {
        // Hardness 1.5 and blast resistance 6.0 apply to all seven blocks alike.
        return properties.mapColor(color).strength(1.5F, 6.0F).sound(SoundType.AMETHYST);
    }

    private static Item.Properties withLore(Item.Properties properties, String key) {
        return properties.component(DataComponents.LORE, new ItemLore(List.of(Component.translatable(key))));
    }

    private static MapColor mapColor(Direction direction) {
        // The switch covers all six directions, so no default branch is needed.
        return switch (direction) {
            case DOWN -> MapColor.COLOR_RED;
            case UP -> MapColor.COLOR_YELLOW;
            case NORTH -> MapColor.COLOR_BLUE;
            case SOUTH -> MapColor.COLOR_LIGHT_GREEN;
            case WEST -> MapColor.COLOR_ORANGE;
            case EAST -> MapColor.COLOR_LIGHT_BLUE;
        };
    }
}
