package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.block.GravityBlocks;
import com.torsarex.gravityshift.util.RotationUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The surface wrap: stepping off a horizontal edge of a magnet block rolls the player's gravity
 * about that edge onto the adjacent side face.
 */
final class MagnetWrapTests {

	private MagnetWrapTests() {
	}

	/** A single magnet at y=4 in the arena. */
	private static final BlockPos MAGNET = new BlockPos(8, 4, 8);

	/** Standing on the magnet's center. */
	private static final Vec3 ON_TOP = new Vec3(8.5, 5.0, 8.5);

	/** Player-local walk direction: forward. */
	private static final Vec3 FORWARD = new Vec3(0, 0, 1);

	/**
	 * Walks off the top face's {@code out} edge; gravity must turn to the opposite of {@code out}
	 * and the player must land on that side face.
	 */
	static void walkOffTopEdge(GameTestHelper helper, Direction out) {
		// Only horizontal edges exist to walk off, so UP and DOWN reach the throwing default
		// below.
		PhysicsArena.assertArenaLoaded(helper);
		helper.setBlock(MAGNET, GravityBlocks.MAGNET_BLOCK.get());

		ClientDriver driver = ClientDriver.join(helper, ON_TOP);

		// Face the direction of travel.
		float yaw = switch (out) {
			case SOUTH -> 0f;
			case WEST -> 90f;
			case NORTH -> 180f;
			case EAST -> -90f;
			default -> throw new IllegalArgumentException(out.toString());
		};

		// Single-element arrays let the tick lambda update state across ticks, since it can only
		// capture effectively final locals.
		Vec3[] lookVecOnPlane = { null };
		// -1 means no gravity switch seen yet; afterwards it holds the tick of the first switch.
		int[] wrapTick = { -1 };

		PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
			ServerPlayer player = driver.player;

			// Turn toward the edge on tick 2.
			if (tick == 2) {
				player.setYRot(yaw);
				player.setXRot(0);
			}

			Direction g = GravityApi.getGravityDirection(player);

			// The first tick off DOWN is the wrap; the guard runs these checks only once.
			if (wrapTick[0] < 0 && g != Direction.DOWN) {
				Checks.check(helper, g == out.getOpposite(),
						"walked off the " + out + " edge -> " + out.getOpposite() + ", got " + g);

				AABB expected = expectedRolledBox(helper, out);
				// A tolerance of 0.0625 is one sixteenth of a block on each bound.
				Checks.box(helper, player.getBoundingBox(), expected, 0.0625,
						"rolled body on the " + out + " face");

				// The look turns with the body by the same quarter turn, and the walking
				// momentum now runs down the face.
				Vec3 look = RotationUtil.vecPlayerToWorld(Vec3.directionFromRotation(
						player.getXRot(), player.getYRot()), g);
				// lookVecOnPlane holds the look recorded on the last tick before the switch,
				// turned by the same quarter turn as gravity.
				Vec3 expectedLook = RotationUtil.quarterTurn(lookVecOnPlane[0], Direction.DOWN, g);
				// cos(1°) is about 0.99985, so for unit vectors this allows at most 1° between the
				// two looks.
				Checks.check(helper, look.dot(expectedLook) > Math.cos(Math.toRadians(1.0)),
						"look rotated with the body: " + look + " vs " + expectedLook);

				Vec3 v = player.getDeltaMovement();
				// Forward motion on the top face becomes world -y once the body lies against a
				// side face.
				Checks.check(helper, v.y < -0.1,
						"walking momentum now runs down the face, velocity " + v);
				wrapTick[0] = tick;
			}

			// More than two ticks after the switch, the landing must keep the new gravity.
			if (wrapTick[0] >= 0 && tick - wrapTick[0] > 2 && player.onGround()) {
				Checks.check(helper, GravityApi.getGravityDirection(player) == out.getOpposite(),
						"stays on the face");
				return true;
			}

			// Failing at tick 80 reports the position, well inside the 120-tick limit these tests
			// are registered with.
			Checks.check(helper, tick < 80,
					"wrapped and landed on the " + out + " face within 80 ticks, at "
							+ player.position());

			// Record the look on the top face and walk forward until the switch, then stand idle.
			if (wrapTick[0] < 0) {
				lookVecOnPlane[0] = RotationUtil.vecPlayerToWorld(
						Vec3.directionFromRotation(player.getXRot(), player.getYRot()), Direction.DOWN);
			}
			// Input starts only on tick 2, after the yaw is set, and stops at the wrap so the body
			// does not walk across the new face.
			driver.step(wrapTick[0] < 0 && tick >= 2 ? FORWARD : Vec3.ZERO);
			return false;
		});
	}

	/**
	 * Where the body should be right after the wrap: lying against the magnet's {@code out} face,
	 * rolled 90°.
	 */
	private static AABB expectedRolledBox(GameTestHelper helper, Direction out) {
		// Arena coordinates are relative; the body box is absolute, so everything is shifted by
		// the arena origin.
		Vec3 origin = helper.absoluteVec(Vec3.ZERO);
		// Arena coordinates of the face: 9 for east or south, 8 for west or north.
		double faceX = out == Direction.EAST ? 9.0 : 8.0;
		double faceZ = out == Direction.SOUTH ? 9.0 : 8.0;
		// The rolled box is the 0.6 by 1.8 player box lying flat, reaching 1.8 outward from the
		// face and 0.6 thick just under the top plane y=5. For EAST that is x 9.0 to 10.8, y 4.4
		// to 5.0, z 8.2 to 8.8.
		AABB expected = switch (out) {
			case EAST -> new AABB(faceX, 4.4, 8.2, faceX + 1.8, 5.0, 8.8);
			case WEST -> new AABB(faceX - 1.8, 4.4, 8.2, faceX, 5.0, 8.8);
			case SOUTH -> new AABB(8.2, 4.4, faceZ, 8.8, 5.0, faceZ + 1.8);
			case NORTH -> new AABB(8.2, 4.4, faceZ - 1.8, 8.8, 5.0, faceZ);
			default -> throw new IllegalArgumentException(out.toString());
		};
		return expected.move(origin);
	}

	/**
	 * Walks around a single magnet: gravity must change DOWN, WEST, UP, EAST, DOWN in exactly
	 * that order.
	 */
	static void loopAroundOneMagnet(GameTestHelper helper, boolean sprinting) {
		PhysicsArena.assertArenaLoaded(helper);
		helper.setBlock(MAGNET, GravityBlocks.MAGNET_BLOCK.get());

		ClientDriver driver = ClientDriver.join(helper, ON_TOP);

		// The player starts on the top face, so the recorded order begins with DOWN.
		List<Direction> order = new ArrayList<>(List.of(Direction.DOWN));
		// Walking east: off the east edge gives WEST, down that face onto the bottom gives UP,
		// along the bottom off the west edge gives EAST, and up that face back over the top gives
		// DOWN.
		List<Direction> loop = List.of(Direction.DOWN, Direction.WEST, Direction.UP, Direction.EAST,
				Direction.DOWN);

		PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
			ServerPlayer player = driver.player;

			if (tick == 2) {
				player.setYRot(-90f); // facing +x
				player.setXRot(0f);
			}

			Direction g = GravityApi.getGravityDirection(player);

			if (g != order.get(order.size() - 1)) {
				order.add(g);

				// Checking the order at every change catches a skipped face.
				Checks.check(helper, order.equals(loop.subList(0, order.size())),
						"loop order " + loop + ", got " + order);

				// The fifth entry is the return to DOWN; returning here also keeps order from
				// growing past loop.
				if (order.size() == loop.size()) {
					return true;
				}
			}

			// 200 ticks leaves room inside the 240-tick limit to report where the loop stalled.
			Checks.check(helper, tick < 200,
					"completed the loop within 200 ticks, got " + order + " at "
							+ player.position());

			player.setSprinting(sprinting && tick >= 2);
			driver.step(tick >= 2 ? FORWARD : Vec3.ZERO);
			return false;
		});
	}

	/**
	 * Rolls onto the magnet's east face, then walks along that face off its south edge onto the
	 * south face.
	 */
	static void sideFaceOntoSideFace(GameTestHelper helper) {
		PhysicsArena.assertArenaLoaded(helper);
		helper.setBlock(MAGNET, GravityBlocks.MAGNET_BLOCK.get());

		ClientDriver driver = ClientDriver.join(helper, ON_TOP);

		int[] phase = { 0 };

		PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
			ServerPlayer player = driver.player;
			Direction g = GravityApi.getGravityDirection(player);

			switch (phase[0]) {
				case 0 -> {
					if (tick == 2) {
						player.setYRot(-90f);
					}
					if (g == Direction.WEST) {
						phase[0] = 1;
					}
					// Walking stops as soon as gravity leaves DOWN, so phase 1 starts from rest.
					driver.step(tick >= 2 && g == Direction.DOWN ? FORWARD : Vec3.ZERO);
				}
				case 1 -> { // stand still until landed on the east face, then turn
					driver.step(Vec3.ZERO);
					if (player.onGround()) {
						player.setYRot(90f); // toward the south edge
						phase[0] = 2;
					}
				}
				case 2 -> {
					// Rolling off the south edge gives the opposite of SOUTH.
					if (g == Direction.NORTH) {
						return true;
					}
					// Until that roll, any gravity other than WEST means the east face was left by
					// another edge.
					Checks.check(helper, g == Direction.WEST,
							"still on the east face until the south edge, got " + g);
					driver.step(FORWARD);
				}
				// phase only ever holds 0, 1 or 2.
				default -> throw new IllegalStateException();
			}

			Checks.check(helper, tick < 200,
					"rolled from the east face onto the south face within 200 ticks, phase "
							+ phase[0] + " at " + player.position());
			return false;
		});
	}

	/** Setups in which the player must not wrap. */
	enum NoWrap {
		/** Jumps off the edge instead of walking. */
		JUMP_OFF,
		/** A bottom slab beside the magnet's edge. */
		SLAB_BESIDE,
		/** A second magnet flush beside the first, on the same plane. */
		SAME_PLANE_NEIGHBOUR,
		/** A stone block one column past the neighbour of the edge, at the magnet's height. */
		BLOCKED_ROLL,
		/** Sneaking while walking. */
		SNEAKING,
		/** Teleported away before reaching the edge. */
		AFTER_TELEPORT,
		/** Gravity set through the API while airborne past the edge. */
		AFTER_GRAVITY_SET,
	}

	/**
	 * The player must keep DOWN gravity for 60 ticks in each setup; JUMP_OFF and AFTER_GRAVITY_SET
	 * also check that the body actually got past the edge within reach.
	 */
	static void mustNotWrap(GameTestHelper helper, NoWrap setup) {
		PhysicsArena.assertArenaLoaded(helper);
		// SLAB_BESIDE uses a magnet lower down.
		BlockPos magnet = setup == NoWrap.SLAB_BESIDE ? new BlockPos(8, 1, 8) : MAGNET;
		helper.setBlock(magnet, GravityBlocks.MAGNET_BLOCK.get());

		switch (setup) {
			// The bottom slab sits directly east of the magnet, at the magnet's own height.
			case SLAB_BESIDE -> helper.setBlock(new BlockPos(9, 1, 8), Blocks.STONE_SLAB
					.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));
			case SAME_PLANE_NEIGHBOUR -> helper.setBlock(new BlockPos(9, 4, 8), GravityBlocks.MAGNET_BLOCK
					.get());
			// Column 9 is the edge's neighbour; the stone fills column 10 at the magnet's height.
			case BLOCKED_ROLL -> helper.setBlock(new BlockPos(10, 4, 8), Blocks.STONE);
			default -> {
			}
		}

		// Standing on the middle of the magnet's top.
		Vec3 start = new Vec3(magnet.getX() + 0.5, magnet.getY() + 1.0, magnet.getZ() + 0.5);
		ClientDriver driver = ClientDriver.join(helper, start);

		// Where the same-plane walk stops, the magnet's east edge and its top plane, in absolute
		// coordinates.
		double samePlaneLimit = helper.absoluteVec(new Vec3(9.3, 0, 0)).x;
		double edge = helper.absoluteVec(new Vec3(magnet.getX() + 1.0, 0, 0)).x;
		double plane = helper.absoluteVec(new Vec3(0, magnet.getY() + 1.0, 0)).y;
		boolean[] reachedEdge = {false};
		boolean[] set = {false};

		PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
			ServerPlayer player = driver.player;
			// This runs before the setup on every tick, tick 0 included, so any wrap at any point
			// fails.
			Checks.check(helper, GravityApi.getGravityDirection(player) == Direction.DOWN,
					setup + ", tick " + tick + ": no wrap, still DOWN at " + player.position());

			if (tick == 2) {
				player.setYRot(-90f);

				switch (setup) {
					// 0.42 is the vanilla jump velocity, with 0.3 eastward; walking stays off so
					// only this motion carries the body past the edge.
					case JUMP_OFF -> player.setDeltaMovement(new Vec3(0.3, 0.42, 0));
					case SNEAKING -> player.setShiftKeyDown(true);
					case AFTER_TELEPORT -> {
						// The teleport lands well away from the magnet, so a wrap could only come
						// from stale edge state.
						Vec3 far = helper.absoluteVec(new Vec3(3.5, 9.0, 3.5));
						player.teleportTo(far.x, far.y, far.z);
					}
					default -> {
					}
				}
			}

			// Walk east, except past the neighbour magnet, after a teleport or a jump, or once
			// gravity has been set.
			boolean walk = tick >= 2 && !(setup == NoWrap.SAME_PLANE_NEIGHBOUR
					&& player.getX() > samePlaneLimit) && setup != NoWrap.AFTER_TELEPORT
					&& setup != NoWrap.JUMP_OFF && !set[0];
			driver.step(walk ? FORWARD : Vec3.ZERO);

			// Reachability: airborne, past the edge by at most a block, and not above the top plane.
			AABB box = player.getBoundingBox();
			// reachedEdge never resets, so one qualifying tick is enough.
			boolean airbornePastEdge = !player.onGround() && box.minX >= edge && (box.minX - edge) <= 1.0
					&& box.minY <= plane;
			if (airbornePastEdge) {
				reachedEdge[0] = true;
			}

			// Set gravity through the API once, just past the edge while airborne.
			if (setup == NoWrap.AFTER_GRAVITY_SET && !set[0] && !player.onGround() && box.minX >= edge) {
				// Setting EAST and then DOWN leaves gravity DOWN, so the check at the top of later
				// ticks requires the wrap not to fire afterwards.
				GravityApi.setGravityDirection(player, Direction.EAST);
				GravityApi.setGravityDirection(player, Direction.DOWN);
				set[0] = true;
			}

			// Without the reachability checks, a body that never got past the edge would pass
			// these setups without testing anything.
			if (tick >= 60) {
				if (setup == NoWrap.JUMP_OFF) {
					Checks.check(helper, reachedEdge[0],
							"reachability: the jump came down past the edge within reach");
				}
				if (setup == NoWrap.AFTER_GRAVITY_SET) {
					Checks.check(helper, set[0] && reachedEdge[0],
							"reachability: gravity was set while airborne past the edge, and the body fell within reach");
				}
				return true;
			}
			return false;
		});
	}

	/**
	 * Walking off the top face's corner rolls onto one side face, where the player lands without
	 * a further switch.
	 */
	static void cornerLandsOnAFace(GameTestHelper helper) {
		PhysicsArena.assertArenaLoaded(helper);
		helper.setBlock(MAGNET, GravityBlocks.MAGNET_BLOCK.get());

		// Slightly off centre toward the south-east corner.
		ClientDriver driver = ClientDriver.join(helper, new Vec3(8.6, 5.0, 8.6));

		int[] wrapTick = { -1 };
		Direction[] wrapped = { null };
		PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
			ServerPlayer player = driver.player;
			if (tick == 2) {
				// -45 lies halfway between south (0) and east (-90).
				player.setYRot(-45f); // heading out to the corner
			}
			Direction g = GravityApi.getGravityDirection(player);

			if (wrapTick[0] < 0 && g != Direction.DOWN) {
				// Off the east edge gives WEST, off the south edge gives NORTH; either is
				// accepted.
				Checks.check(helper, g == Direction.WEST || g == Direction.NORTH,
						"rolled about the east or the south edge, got " + g);
				wrapTick[0] = tick;
				wrapped[0] = g;
			}

			if (wrapTick[0] >= 0 && tick - wrapTick[0] >= 3) {
				if (player.onGround()) {
					Checks.check(helper, g == wrapped[0],
							"landed on the face without a further switch");
					return true;
				}
				// Still airborne: the landing must come within 20 ticks of the wrap.
				Checks.check(helper, tick - wrapTick[0] < 20,
						"supported on the new face within 20 ticks of the wrap, at " + player.position());
			}
			Checks.check(helper, tick < 80, "wrapped within 80 ticks");
			driver.step(wrapTick[0] < 0 && tick >= 2 ? FORWARD : Vec3.ZERO);
			return false;
		});
	}
}
