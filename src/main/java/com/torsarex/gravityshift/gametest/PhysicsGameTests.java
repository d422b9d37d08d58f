/*
 * Collects every physics game test in an insertion-ordered map from name to test function, tick
 * limit and required flag, then registers each function in the test-function registry under that
 * same name. register attaches the deferred register and a listener to the mod event bus. When the
 * game-test event fires, registerTests creates one physics environment and gives every map entry a
 * FunctionGameTestInstance on the physics_arena structure. The map key is the single link between
 * a registered function and its test instance, so each name must be unique: a second put under an
 * existing key replaces the earlier entry.
 */
package com.torsarex.gravityshift.gametest;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's physics game tests: each test function goes into the test function
 * registry, and each test gets a {@link FunctionGameTestInstance} on the shared physics arena.
 */
public final class PhysicsGameTests {

	/**
	 * Receives one entry per key of TESTS under the gravityshift namespace; it only reaches the
	 * game once register has attached it to the mod bus.
	 */
	public static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
			DeferredRegister.create(Registries.TEST_FUNCTION, "gravityshift");

	private PhysicsGameTests() {
	}

	/**
	 * maxTicks becomes the test's tick budget in TestData, and required is passed to TestData
	 * unchanged.
	 */
	private record Entry(Consumer<GameTestHelper> function, int maxTicks, boolean required) {
	}

	/**
	 * LinkedHashMap keeps insertion order, so both registries see the tests in the order they are
	 * written below.
	 */
	private static final Map<String, Entry> TESTS = new LinkedHashMap<>();

	static {
		TESTS.put("box_eye_and_view_turn_with_gravity", new Entry(
				FallPhysicsTests::boxEyeAndViewTurnWithGravity, 20, true));
		TESTS.put("falls_along_gravity_and_lands", new Entry(
				FallPhysicsTests::fallsAlongGravityAndLands, 300, true));
		TESTS.put("only_the_player_is_affected", new Entry(
				FallPhysicsTests::onlyThePlayerIsAffected, 100, true));

		TESTS.put("server_accepts_a_sideways_fall", new Entry(
				ServerMovementTests::serverAcceptsASidewaysFall, 160, true));
		TESTS.put("floating_probe_follows_gravity", new Entry(
				ServerMovementTests::floatingProbeFollowsGravity, 20, true));

		TESTS.put("walks_jumps_and_steps_on_a_wall", new Entry(
				WallMovementTests::walksJumpsAndStepsOnAWall, 300, true));

		TESTS.put("fall_damage_follows_gravity", new Entry(
				ServerMovementTests::fallDamageFollowsGravity, 60, true));
		TESTS.put("projectile_from_a_shifted_player", new Entry(
				ProjectileTests::projectileFromAShiftedPlayer, 40, true));

		// Block geometry, contact detection and magnet wraps.
		TESTS.put("gravity_blocks_are_full_cubes", new Entry(
				GravityBlockTests::blocksAreFullCubesThatDropThemselves, 20, true));
		TESTS.put("quarter_turns_match_the_spec", new Entry(
				WrapMathsTests::quarterTurnsMatchTheSpec, 20, true));
		TESTS.put("contacts_are_flush_faces", new Entry(
				GravityBlockTests::contactsAreFlushFaces, 20, true));
		// Five directions, DOWN excluded. Each lambda captures its own loop variable, so the names
		// run walk_into_up_block, walk_into_north_block and so on.
		for (Direction direction : new Direction[] { Direction.UP, Direction.NORTH, Direction.SOUTH,
				Direction.WEST, Direction.EAST }) {
			TESTS.put("walk_into_" + direction.getSerializedName() + "_block", new Entry(
					helper -> BlockContactTests.walkIntoFixed(helper, direction), 200, true));
		}
		TESTS.put("down_block_from_the_wall", new Entry(
				BlockContactTests::downBlockFromTheWall, 200, true));
		// All six faces get a test, from magnet_down_face to magnet_east_face, each passing its
		// own face to magnetFace.
		for (Direction face : Direction.values()) {
			TESTS.put("magnet_" + face.getSerializedName() + "_face", new Entry(
					helper -> BlockContactTests.magnetFace(helper, face), 200, true));
		}
		TESTS.put("block_flush_in_a_wall_fires", new Entry(
				BlockContactTests::flushInWall, 200, true));
		TESTS.put("tile_in_a_floor_fires_off_centre", new Entry(
				BlockContactTests::tileInFloor, 200, true));
		TESTS.put("magnet_floor_walk_never_switches", new Entry(
				helper -> BlockContactTests.magnetFloorNeverSwitches(helper, false), 100, true));
		TESTS.put("magnet_floor_sprint_never_switches", new Entry(
				helper -> BlockContactTests.magnetFloorNeverSwitches(helper, true), 100, true));
		TESTS.put("inside_corner_is_two_way", new Entry(
				BlockContactTests::insideCornerIsTwoWay, 400, true));
		TESTS.put("refit_contact_does_not_fire", new Entry(
				BlockContactTests::refitContactDoesNotFire, 60, true));
		TESTS.put("landing_right_after_a_switch_fires", new Entry(
				BlockContactTests::landingRightAfterASwitchFires, 60, true));
		TESTS.put("sneaking_ignores_blocks", new Entry(
				BlockContactTests::sneakingIgnoresBlocks, 160, true));
		TESTS.put("same_direction_sends_nothing", new Entry(
				BlockContactTests::sameDirectionSendsNothing, 60, true));
		TESTS.put("non_players_ignore_blocks", new Entry(
				BlockContactTests::nonPlayersIgnoreBlocks, 60, true));
		TESTS.put("contact_tie_break", new Entry(
				BlockContactTests::tieBreak, 20, true));
		// One wrap test per horizontal edge; the loop direction becomes walkOffTopEdge's out
		// argument, e.g. wrap_off_north_edge.
		for (Direction out : new Direction[] { Direction.NORTH, Direction.SOUTH, Direction.WEST,
				Direction.EAST }) {
			TESTS.put("wrap_off_" + out.getSerializedName() + "_edge", new Entry(
					helper -> MagnetWrapTests.walkOffTopEdge(helper, out), 120, true));
		}
		TESTS.put("wrap_loop_walking", new Entry(
				helper -> MagnetWrapTests.loopAroundOneMagnet(helper, false), 240, true));
		TESTS.put("wrap_loop_sprinting", new Entry(
				helper -> MagnetWrapTests.loopAroundOneMagnet(helper, true), 240, true));
		TESTS.put("wrap_side_face_onto_side_face", new Entry(
				MagnetWrapTests::sideFaceOntoSideFace, 240, true));
		// One test per NoWrap constant. Locale.ROOT keeps the lowercasing independent of the
		// default locale, so JUMP_OFF always becomes no_wrap_jump_off.
		for (MagnetWrapTests.NoWrap setup : MagnetWrapTests.NoWrap.values()) {
			TESTS.put("no_wrap_" + setup.name().toLowerCase(Locale.ROOT), new Entry(
					helper -> MagnetWrapTests.mustNotWrap(helper, setup), 100, true));
		}
		TESTS.put("wrap_off_a_corner_lands_on_a_face", new Entry(
				MagnetWrapTests::cornerLandsOnAFace, 120, true));

		TESTS.put("gravity_block_recipes_craft", new Entry(
				RecipeTests::recipesCraft, 20, true));

		// Runs after every put above, so each map entry is registered; the supplier hands back the
		// stored function.
		TESTS.forEach((name, entry) -> TEST_FUNCTIONS.register(name, () -> entry.function));
	}

	/**
	 * Both calls are needed: without the first the functions never reach their registry, and
	 * without the second no test instances are created.
	 */
	public static void register(IEventBus modEventBus) {
		TEST_FUNCTIONS.register(modEventBus);
		modEventBus.addListener(PhysicsGameTests::registerTests);
	}

	private static void registerTests(RegisterGameTestsEvent event) {
		// One environment instance is shared by every test registered below.
		Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(id("physics"));
		Identifier structure = id("physics_arena");

		TESTS.forEach((name, entry) -> {
			TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
					env, structure, entry.maxTicks, 0, entry.required);
			// The function key is built from the same name that TEST_FUNCTIONS used, which ties
			// this instance to its registered function.
			event.registerTest(id(name), new FunctionGameTestInstance(
					ResourceKey.create(Registries.TEST_FUNCTION, id(name)), data));
		});
	}

	/**
	 * Uses the same namespace as TEST_FUNCTIONS, so the ids built here match the registered
	 * function keys.
	 */
	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("gravityshift", path);
	}
}
