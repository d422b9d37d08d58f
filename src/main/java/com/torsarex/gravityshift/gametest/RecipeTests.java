package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.block.GravityBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;

/** Crafting the gravity blocks and the magnet through the server's recipe manager. */
final class RecipeTests {
    /** The order in which a single gravity block crafts into the next. */
    private static final Direction[] CYCLE = {
            Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

    private RecipeTests() {
    }

    /**
     * Iron and amethyst around an ender pearl make four {@code DOWN} blocks, and nothing without the
     * pearl; a single gravity block crafts into the next direction of the cycle; and iron and
     * redstone around any of the six make a magnet.
     */
    static void recipesCraft(GameTestHelper helper) {
        // Ingredient names keep the grids below readable.
        ItemLike iron = Items.IRON_INGOT;
        ItemLike amethyst = Items.AMETHYST_SHARD;
        ItemLike redstone = Items.REDSTONE;

        // Grid arguments run row by row, so the fifth item is the centre slot.
        expect(helper, "pearl core",
                grid(iron, amethyst, iron, amethyst, Items.ENDER_PEARL, amethyst, iron, amethyst, iron),
                GravityBlocks.fixed(Direction.DOWN), 4);
        // The same frame with iron in the centre must match no recipe at all, not just a different
        // one.
        Checks.check(helper, craft(helper, grid(iron, amethyst, iron, amethyst, iron, amethyst, iron, amethyst, iron))
                        .isEmpty(),
                "no pearl, no Gravity Block");

        for (int n = 0; n < CYCLE.length; n++) {
            Direction from = CYCLE[n];
            // The modulo wraps WEST back to DOWN, so all six form one closed cycle.
            Direction to = CYCLE[(n + 1) % CYCLE.length];
            // A 1x1 input holds the block alone, with no frame around it.
            expect(helper, from + " alone", CraftingInput.of(1, 1, List.of(new ItemStack(GravityBlocks.fixed(from)))),
                    GravityBlocks.fixed(to), 1);
        }

        // Every direction is tried as the core, so each gravity block feeds the magnet recipe.
        for (Direction core : Direction.values()) {
            expect(helper, "magnet around " + core,
                    grid(iron, redstone, iron, redstone, GravityBlocks.fixed(core), redstone, iron, redstone, iron),
                    GravityBlocks.MAGNET_BLOCK.get(), 1);
        }
        helper.succeed();
    }

    private static CraftingInput grid(ItemLike... items) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemLike item : items) {
            stacks.add(new ItemStack(item));
        }
        // A 3x3 grid needs exactly nine items, filled left to right, top to bottom.
        return CraftingInput.of(3, 3, stacks);
    }

    private static Optional<ItemStack> craft(GameTestHelper helper, CraftingInput input) {
        Optional<RecipeHolder<CraftingRecipe>> recipe = helper.getLevel().getServer().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, helper.getLevel());
        return recipe.map(holder -> holder.value().assemble(input));
    }

    private static void expect(GameTestHelper helper, String what, CraftingInput input, ItemLike result, int count) {
        // No matching recipe turns into an empty stack, so it fails the check below with its own
        // message instead of throwing.
        ItemStack out = craft(helper, input).orElse(ItemStack.EMPTY);
        // Item and count are both required; the right block in the wrong amount fails.
        Checks.check(helper, out.is(result.asItem()) && out.getCount() == count,
                what + ": expected " + count + " x " + result.asItem() + ", got " + out);
    }
}
