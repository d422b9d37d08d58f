/*
 * Collects named test bodies in a static initializer, each tagged with padding 0 or ROOM_PADDING,
 * and registers every body as a test function under the mod's namespace. When
 * RegisterGameTestsEvent fires, it registers one test per collected name, and each test points
 * back at the function with the same id. register must be called on the mod event bus so that both
 * the deferred register and the event listener are attached; it also hands the bus to
 * PhysicsGameTests.
 */
package com.torsarex.gravityshift.gametest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entry point for the mod's in-game tests.
 */
public final class GravityGameTests {
    /**
     * Each function is registered under the test's own name, so the key that registerTests builds
     * from the same name resolves back to this body.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "gravityshift");

    /**
     * Padding around tests that run in their own room.
     */
    static final int ROOM_PADDING = 6;

    /**
     * A LinkedHashMap keeps the order in which tests are listed, and both the function
     * registration and registerTests walk it in that order; reusing a name replaces the earlier
     * spec but keeps its original position.
     */
    private static final Map<String, Spec> TESTS = new LinkedHashMap<>();

    static {
        // Rotation maths.
        test("rotation_round_trip", RotationTests::rotationRoundTrip);
        test("box_from_dimensions", RotationTests::boxFromDimensions);

        // Player gravity state.
        room("set_and_get_on_player", PlayerTests::setAndGetOnPlayer);
        test("non_player_reads_down", PlayerTests::nonPlayerReadsDown);
        test("riding_suspends_gravity", PlayerTests::ridingSuspendsGravity);
        test("command_sets_and_resets", PlayerTests::commandSetsAndResets);
        test("death_resets_gravity", PlayerTests::deathResetsGravity);
        test("death_keeps_gravity_with_the_rule", PlayerTests::deathKeepsGravityWithTheRule);

        // Commands.
        test("setter_sends_attribute_before_position", CommandTests::setterSendsAttributeBeforePosition);
        test("config_reload_resends_command_trees", CommandTests::configReloadResendsCommandTrees);
        room("targets_always_need_gamemaster", CommandTests::targetsAlwaysNeedGamemaster);

        // Placement.
        room("placement_keeps_body_out_of_walls", PlacementTests::placementKeepsBodyOutOfWalls);
        room("change_sends_real_movement_not_ground_pull", PlacementTests::changeSendsRealMovementNotGroundPull);
        room("dismount_refits_body_out_of_walls", PlacementTests::dismountRefitsBodyOutOfWalls);
        room("sleeping_suspends_gravity", PlacementTests::sleepingSuspendsGravity);
        room("sleep_from_vanilla_distance", PlacementTests::sleepFromVanillaDistance);

        // Players under shifted gravity and their interactions.
        room("block_position_is_inside_the_body", ShiftedPlayerTests::blockPositionIsInsideTheBody);
        room("dropped_item_leaves_from_the_eye_and_falls_down",
                ShiftedPlayerTests::droppedItemLeavesFromTheEyeAndFallsDown);
        room("climb_statistic_counts_world_up", ShiftedPlayerTests::climbStatisticCountsWorldUp);
        test("up_gravity_falls_out_of_the_top", ShiftedPlayerTests::upGravityFallsOutOfTheTop);
        room("item_raycast_follows_gravity", InteractionTests::itemRaycastFollowsGravity);
        room("wall_attacker_pushes_target_away", InteractionTests::wallAttackerPushesTargetAway);
        room("shield_blocks_in_the_local_frame", InteractionTests::shieldBlocksInTheLocalFrame);
        room("fishing_hook_casts_from_the_eye", InteractionTests::fishingHookCastsFromTheEye);
        room("placed_blocks_face_the_player", InteractionTests::placedBlocksFaceThePlayer);
        test("wall_facing_falls_back_along_gravity", InteractionTests::wallFacingFallsBackAlongGravity);

        // This runs after every test and room call in this block, so each collected name gets a
        // function; the supplier hands back the stored consumer.
        TESTS.forEach((name, spec) -> TEST_FUNCTIONS.register(name, () -> spec.function()));
    }

    private GravityGameTests() {
    }

    /**
     * Padding 0 is for bodies that do not need their own room.
     */
    private static void test(String name, java.util.function.Consumer<GameTestHelper> function) {
        TESTS.put(name, new Spec(function, 0));
    }

    /**
     * Adds ROOM_PADDING, which is 6, as padding around the test so it runs in its own room.
     */
    private static void room(String name, java.util.function.Consumer<GameTestHelper> function) {
        TESTS.put(name, new Spec(function, ROOM_PADDING));
    }

    /**
     * The deferred register and the listener both go onto the mod bus; the physics tests attach
     * their own registration to the same bus.
     */
    public static void register(IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
        modEventBus.addListener(GravityGameTests::registerTests);
        PhysicsGameTests.register(modEventBus);
    }

    /**
     * Registers every test programmatically: one shared empty structure in the overworld and a
     * default environment with no definitions.
     */
    private static void registerTests(RegisterGameTestsEvent event) {
        // A single environment with an empty definition array, shared by every test registered
        // below.
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(id("default"), new TestEnvironmentDefinition<?>[0]);
        TESTS.forEach((name, spec) -> {
            // Every field is identical for all tests except the last one, the padding taken from
            // the spec.
            var data = new TestData<>(environment, Level.OVERWORLD,
                    Identifier.withDefaultNamespace("empty"),
                    100, 0, true, Rotation.NONE, false, 1, 1, false, spec.padding());
            // The instance names its body by the TEST_FUNCTION key with the same id, for example
            // gravityshift:rotation_round_trip for the first test.
            event.registerTest(id(name),
                    new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION, id(name)), data));
        });
    }

    /**
     * Turns "default" into gravityshift:default; test ids and function ids both go through here,
     * so they match.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("gravityshift", path);
    }

    /**
     * Pairs a test body with the padding that registerTests gives to its TestData.
     */
    private record Spec(java.util.function.Consumer<GameTestHelper> function, int padding) {
    }
}
