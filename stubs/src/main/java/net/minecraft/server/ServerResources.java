// Stand-in for the game's loading of data packs (not served by any registry): the crafting
// recipes, block loot tables and item tags in the mods' data folders, read into a server.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;

/**
 * Tag files are read as they come; recipes and block loot wait until every file is read.
 */
public final class ServerResources {
    private static final Pattern DATA_FILE = Pattern.compile("data/([^/]+)/(recipe|loot_table/blocks|tags/item)/(.+)\\.json");

    private ServerResources() {
    }

    /** Reads the given data files, by path, into {@code server}: tags first, as recipes name them. */
    public static void load(MinecraftServer server, Map<String, byte[]> files) {
        Map<Identifier, Set<Item>> tags = new HashMap<>();
        List<Runnable> rest = new ArrayList<>();
        files.forEach((path, bytes) -> {
            Matcher matcher = DATA_FILE.matcher(path);
            if (!matcher.matches()) {
                return;
            }
            Identifier id = Identifier.fromNamespaceAndPath(matcher.group(1), matcher.group(3));
            JsonObject json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            switch (matcher.group(2)) {
                // A #tag inside a tag file adds nothing unless that tag's file came earlier in the
                // map's order; Minecraft resolves such references whatever the order.
                case "tags/item" -> tags.put(id, items(json.getAsJsonArray("values"), tags));
                case "loot_table/blocks" -> rest.add(() -> server.getLootTables().setBlockDrops(
                        BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(), drops(json)));
                default -> rest.add(() -> server.getRecipeManager().add(new RecipeHolder<>(id, recipe(json, tags))));
            }
        });
        rest.forEach(Runnable::run);
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
    }

    /** Item ids and #tags, as a set of items. */
    private static Set<Item> items(JsonElement element, Map<Identifier, Set<Item>> tags) {
        Set<Item> items = new HashSet<>();
        for (JsonElement entry : element.isJsonArray() ? element.getAsJsonArray() : wrap(element)) {
            String id = entry.getAsString();
            if (id.startsWith("#")) {
                items.addAll(tags.getOrDefault(Identifier.parse(id.substring(1)), Set.of()));
            } else {
                items.add(item(id));
            }
        }
        return items;
    }

    private static JsonArray wrap(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /** The items that the entries of type minecraft:item in the table's pools drop. */
    private static List<ItemLike> drops(JsonObject table) {
        List<ItemLike> drops = new ArrayList<>();
        // Only minecraft:item entries are kept; their conditions, functions and the pools' rolls
        // are ignored, which Minecraft's loot tables apply.
        for (JsonElement pool : table.getAsJsonArray("pools")) {
            for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject object = entry.getAsJsonObject();
                if (object.get("type").getAsString().equals("minecraft:item")) {
                    drops.add(item(object.get("name").getAsString()));
                }
            }
        }
        return drops;
    }

    private static CraftingRecipe recipe(JsonObject json, Map<Identifier, Set<Item>> tags) {
        JsonObject result = json.getAsJsonObject("result");
        ItemStack output = new ItemStack(item(result.get("id").getAsString()),
                result.has("count") ? result.get("count").getAsInt() : 1);
        String type = json.get("type").getAsString();
        if (type.equals("minecraft:crafting_shaped")) {
            List<String> pattern = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
            Map<Character, Set<Item>> key = new HashMap<>();
            json.getAsJsonObject("key").entrySet().forEach(entry -> key.put(entry.getKey().charAt(0), items(entry.getValue(), tags)));
            return new Shaped(pattern, key, output);
        }
        if (type.equals("minecraft:crafting_shapeless")) {
            List<Set<Item>> ingredients = new ArrayList<>();
            json.getAsJsonArray("ingredients").forEach(ingredient -> ingredients.add(items(ingredient, tags)));
            return new Shapeless(ingredients, output);
        }
        throw new IllegalArgumentException("Unknown recipe type " + type);
    }

    /** A grid of exactly the pattern's size, each cell holding an item its key accepts, or nothing for a space. */
    private record Shaped(List<String> pattern, Map<Character, Set<Item>> key, ItemStack result) implements CraftingRecipe {
        @Override
        public boolean matches(CraftingInput input) {
            // Unlike Minecraft, a shaped recipe never matches its mirror image.
            if (input.height() != pattern.size() || input.width() != pattern.getFirst().length()) {
                return false;
            }
            for (int y = 0; y < input.height(); y++) {
                for (int x = 0; x < input.width(); x++) {
                    ItemStack stack = input.getItem(x, y);
                    char symbol = pattern.get(y).charAt(x);
                    boolean accepted = symbol == ' ' ? stack.isEmpty() : !stack.isEmpty() && key.get(symbol).contains(stack.getItem());
                    if (!accepted) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public ItemStack assemble(CraftingInput input) {
            return result.copy();
        }
    }

    /** The grid's stacks, in any places, each taken by one of the ingredients. */
    private record Shapeless(List<Set<Item>> ingredients, ItemStack result) implements CraftingRecipe {
        @Override
        public boolean matches(CraftingInput input) {
            // Each stack takes the first remaining ingredient that accepts it, with no
            // backtracking: ingredients [{A,B},{A}] against stacks A then B fail, since A takes
            // {A,B}, though Minecraft matches them.
            List<Set<Item>> left = new ArrayList<>(ingredients);
            for (ItemStack stack : input.items()) {
                if (!stack.isEmpty() && !left.remove(left.stream().filter(set -> set.contains(stack.getItem()))
                        .findFirst().orElse(null))) {
                    return false;
                }
            }
            return left.isEmpty();
        }

        @Override
        public ItemStack assemble(CraftingInput input) {
            return result.copy();
        }
    }
}
