// Stand-in for Minecraft's CraftingRecipe (not served by any registry): a recipe that matches a
// grid and makes a stack.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe {
    boolean matches(CraftingInput input);

    ItemStack assemble(CraftingInput input);
}
