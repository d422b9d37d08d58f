// Stand-in for Minecraft's RecipeManager (not served by any registry): the crafting recipes the
// server knows, and the first that matches a grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<RecipeHolder<CraftingRecipe>> crafting = new ArrayList<>();

    public void add(RecipeHolder<CraftingRecipe> recipe) {
        crafting.add(recipe);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, CraftingInput input, Level level) {
        if (type != RecipeType.CRAFTING) {
            return Optional.empty();
        }
        return crafting.stream().filter(recipe -> recipe.value().matches(input)).findFirst()
                .map(recipe -> (RecipeHolder<T>) recipe);
    }
}
