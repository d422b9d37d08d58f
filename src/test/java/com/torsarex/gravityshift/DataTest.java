/*
 * Checks that the game loads the mod's data: the mod's recipe in-game test passes when run once,
 * and each of the seven gravityshift blocks drops itself, has a translated name, and has a
 * blockstate, item definition, block model and texture that lead from one to the next by the ids
 * each file names.
 */
package com.torsarex.gravityshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class DataTest {
    @Test
    void theGameReadsTheModsData() throws IOException {
        // The helper's origin at x 4000 is clear of the x 1000 area ServerJobsTest builds in and
        // the origins from x 10000 that InGameTestsTest uses.
        GameTestHelper helper = new GameTestHelper(TestGame.SERVER.overworld(), new BlockPos(4000, 0, 0));
        TestGame.LOADER.gameTests().tests()
                .get(Identifier.fromNamespaceAndPath("gravityshift", "gravity_block_recipes_craft")).run(helper);
        // No tick follows run, so the recipe test has to succeed within run itself.
        assertTrue(helper.hasSucceeded(), "the mod's recipe test passed");

        List<Identifier> blocks = BuiltInRegistries.BLOCK.keySet().stream()
                .filter(id -> id.getNamespace().equals("gravityshift")).toList();
        // Seven, matching the seven gravity blocks Example sets into its floor.
        assertEquals(7, blocks.size());
        for (Identifier id : blocks) {
            Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow();
            // Drops are taken with no block entity; exactly one stack of the block's own item must
            // come out.
            List<ItemStack> drops = Block.getDrops(block.defaultBlockState(), TestGame.SERVER.overworld(), BlockPos.ZERO, null);
            assertTrue(drops.size() == 1 && drops.getFirst().is(block.asItem()), id + " drops itself, got " + drops);
            assertTrue(Language.getInstance().has(block.getDescriptionId()), id + " has a name");
            // The blockstate must have a single variant keyed by the empty string, and the item
            // definition must name that same model.
            String model = json("assets/gravityshift/blockstates/" + id.getPath() + ".json").getAsJsonObject("variants")
                    .getAsJsonObject("").get("model").getAsString();
            assertEquals(model, json("assets/gravityshift/items/" + id.getPath() + ".json").getAsJsonObject("model")
                    .get("model").getAsString());
            // Only the path of each id is kept, so the model and texture files are always looked
            // up under the gravityshift assets folder.
            String texture = json("assets/gravityshift/models/" + Identifier.parse(model).getPath() + ".json")
                    .getAsJsonObject("textures").get("all").getAsString();
            assertNotNull(resource("assets/gravityshift/textures/" + Identifier.parse(texture).getPath() + ".png"), texture);
        }
    }

    private static InputStream resource(String path) {
        return ClassLoader.getSystemResourceAsStream(path);
    }

    /**
     * Asserting the stream is present, with the path as message, makes a missing file fail by name
     * instead of in the parser.
     */
    private static JsonObject json(String path) throws IOException {
        try (InputStream in = resource(path)) {
            assertNotNull(in, path);
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
