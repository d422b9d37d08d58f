// Stand-in for Minecraft's RecipeType (not served by any registry): a kind of recipe.
package net.minecraft.world.item.crafting;

public record RecipeType<T>(String name) {
    public static final RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>("crafting");
}
