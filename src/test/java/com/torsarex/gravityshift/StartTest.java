/*
 * Checks in one test that booting the mod leaves all its registrations in place: a joined player's
 * default gravity, the keep-gravity-on-death rule, the creative tab's items and lore keys, the six
 * fixed-direction blocks and the magnet in the block registry, the wrap payload, the gravity
 * command and the game tests. It relies on TestGame's static fields, which boot the loader and
 * start the shared server on first access.
 */
package com.torsarex.gravityshift;

import static org.junit.jupiter.api.Assertions.*;

import com.torsarex.gravityshift.block.GravityBlocks;
import com.torsarex.gravityshift.network.MagnetWrapPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void bootRegistersEverything() {
        // Touching TestGame here runs its static initialisers, so the loader is booted and the
        // server started before anything below is checked.
        ServerPlayer player = TestGame.join();
        assertEquals(Direction.DOWN, GravityApi.getOwnGravityDirection(player));
        assertEquals(0.0, player.getAttributes().getBaseValue(GravityAttributes.GRAVITY_DIRECTION));
        assertTrue(TestGame.SERVER.getGameRules().get(GravityGameRules.KEEP_GRAVITY_ON_DEATH.get()));

        List<String> tab = new ArrayList<>();
        for (ItemStack stack : GravityBlocks.TAB.get().getDisplayItems()) {
            // A stack with no lore, or whose first lore line is not translatable, fails here with
            // an exception rather than an assertion message.
            String lore = ((Component.Translatable) stack.get(DataComponents.LORE).lines().getFirst()).getKey();
            tab.add(stack.getItem() + " " + lore);
        }
        String fixedLore = " block.gravityshift.gravity_block.lore";
        // The order is checked too: the six fixed blocks in Direction.values() order (down, up,
        // north, south, west, east), all sharing one lore key, then the magnet with its own.
        assertEquals(List.of("gravityshift:gravity_block_down" + fixedLore, "gravityshift:gravity_block_up" + fixedLore,
                "gravityshift:gravity_block_north" + fixedLore, "gravityshift:gravity_block_south" + fixedLore,
                "gravityshift:gravity_block_west" + fixedLore, "gravityshift:gravity_block_east" + fixedLore,
                "gravityshift:magnet_block block.gravityshift.magnet_block.lore"), tab);
        for (Direction direction : Direction.values()) {
            // Builds each id from the direction's serialized name, e.g. NORTH gives
            // gravityshift:gravity_block_north.
            Identifier id = Identifier.fromNamespaceAndPath("gravityshift", "gravity_block_" + direction.getSerializedName());
            assertEquals(direction, GravityBlocks.fixed(direction).direction());
            // The registry entry must be the very block GravityBlocks.fixed returns, not just one
            // with the same direction.
            assertEquals(GravityBlocks.fixed(direction), BuiltInRegistries.BLOCK.getOptional(id).orElseThrow());
        }
        assertEquals("block.gravityshift.magnet_block", GravityBlocks.MAGNET_BLOCK.get().getDescriptionId());

        assertTrue(PayloadRegistrar.clientbound().containsKey(MagnetWrapPayload.TYPE.id()));
        assertNotNull(TestGame.SERVER.getCommands().getDispatcher().getRoot().getChild("gravity"));
        // Only the path is kept, so the names below are matched without their namespace.
        List<String> tests = TestGame.LOADER.gameTests().tests().keySet().stream().map(Identifier::getPath).toList();
        assertTrue(tests.containsAll(List.of("rotation_round_trip", "set_and_get_on_player", "walks_jumps_and_steps_on_a_wall",
                "magnet_up_face", "wrap_off_north_edge", "no_wrap_slab_beside", "gravity_block_recipes_craft")), tests::toString);
        // An exact count, so adding or removing any game test means changing this number.
        assertEquals(76, tests.size());
    }
}
