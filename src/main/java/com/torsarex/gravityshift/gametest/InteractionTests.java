/*
 * Game tests that turn a player's gravity to EAST or UP through GravityApi and then check that
 * interactions use the world-frame look built from the local yaw and pitch, not the raw rotation:
 * bucket pick rays, knockback, shield blocking, fishing casts and the facing of placed blocks.
 * Each test joins a mock survival player, sets gravity before teleporting and rotating it, asserts
 * through Checks, and calls helper.succeed only after every check passes. The player always leaves
 * in a finally block, so a failed check does not leave it in the level for later tests.
 */
package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Interaction rays, yaw- and pitch-derived directions, hand items, equipment and derived entity views. */
final class InteractionTests {
    /**
     * Holder for the static test bodies; it is never instantiated.
     */
    private InteractionTests() {
    }

    /** Block interaction uses the player-local eye and the crosshair ray, not a world-frame ray. */
    static void itemRaycastFollowsGravity(GameTestHelper helper) {
        // The crosshair must pick the target water; a ray from the unrotated view vector would
        // pick the decoy.
        BlockPos supportPos = new BlockPos(4, 5, 3);
        // Worked ray: from the eye (2.38, 5.5, 3.5) along (0.5, -0.866, 0), the ray crosses y = 4
        // at distance 1.73 with x = 3.25, inside block (3,3,3). The unrotated look (0, -0.5,
        // 0.866) reaches z = 5 at the same distance with y = 4.63, inside block (2,4,5).
        BlockPos crosshairWater = new BlockPos(3, 3, 3);
        BlockPos unrotatedWater = new BlockPos(2, 4, 5);
        // Under EAST gravity, feet at x = 4.0 rest against the west face of this stone.
        helper.setBlock(supportPos, Blocks.STONE);
        helper.setBlock(crosshairWater, Blocks.WATER);
        helper.setBlock(unrotatedWater, Blocks.WATER);
        // Both blocks must be sources, because the clips below use Fluid.SOURCE_ONLY and would
        // pass over flowing water.
        Checks.check(helper, helper.getBlockState(crosshairWater).getFluidState().isSource(),
                "the target is a water source");
        Checks.check(helper, helper.getBlockState(unrotatedWater).getFluidState().isSource(),
                "the decoy is a water source");

        Vec3 feet = new Vec3(2.5, 4.5, 3.5);
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL, feet);
        ServerPlayer player = client.player;
        try {
            // The returned flag reports a real change, so it must be set from the default DOWN.
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                    "DOWN -> EAST reports a change");
            Vec3 spawnFeet = helper.absoluteVec(new Vec3(4.0, 5.5, 3.5));
            player.teleportTo(spawnFeet.x, spawnFeet.y, spawnFeet.z);
            // Yaw 0: local forward is world DOWN; pitch 30 tilts the look toward local down (world +X).
            player.setYRot(0.0f);
            player.setYHeadRot(0.0f);
            player.setXRot(30.0f);

            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.EAST,
                    "gravity before the use");
            Vec3 eye = player.getEyePosition();
            Checks.near(helper, eye, helper.absoluteVec(new Vec3(2.38, 5.5, 3.5)),
                    1.0e-6, "the real eye: 1.62 along local up (world -X) from the feet");
            Vec3 look = player.getViewVector(1.0f);
            Checks.near(helper, look, new Vec3(0.5, -Math.sqrt(3.0) / 2.0, 0.0), 1.0e-3,
                    "the world look at yaw 0 / pitch 30 under EAST");

            // The expected hits depend on the ray length; the 4.5 reach reaches both waters at
            // about 1.73 without running past them.
            double reach = player.blockInteractionRange();
            Checks.check(helper, reach == 4.5,
                    "survival block interaction range: expected 4.5, got " + reach);
            // Rebuilds the crosshair ray by hand from the player's own eye and world look, so the
            // bucket result below can be compared with a known target.
            BlockHitResult hit = helper.getLevel().clip(new ClipContext(eye, eye.add(look.scale(reach)),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, player));
            Checks.equal(helper, hit.getType(), HitResult.Type.BLOCK, "the crosshair ray hits a block");
            Checks.equal(helper, hit.getBlockPos(), helper.absolutePos(crosshairWater),
                    "the crosshair ray hits the target water");

            // The same ray from the unrotated view vector lands on the decoy instead.
            Vec3 localLook = Entity.calculateViewVector(player.getXRot(), player.getYRot());
            // Same eye and length, but using the vanilla view vector of the raw pitch and yaw,
            // which ignores gravity.
            BlockHitResult localHit = helper.getLevel().clip(new ClipContext(eye,
                    eye.add(localLook.scale(reach)), ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.SOURCE_ONLY, player));
            Checks.equal(helper, localHit.getType(), HitResult.Type.BLOCK, "the unrotated ray hits a block");
            Checks.equal(helper, localHit.getBlockPos(), helper.absolutePos(unrotatedWater),
                    "the unrotated ray hits the decoy water");
            // If both rays picked the same block, the bucket check could not tell the two frames
            // apart.
            Checks.check(helper, !localHit.getBlockPos().equals(hit.getBlockPos()),
                    "the unrotated ray and the crosshair pick different blocks");

            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
            // useItem makes the bucket cast its own pick ray; which water disappears shows which
            // frame that ray used.
            InteractionResult result = player.gameMode.useItem(player, helper.getLevel(),
                    player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND);
            Checks.check(helper, result instanceof InteractionResult.Success,
                    "the bucket use succeeds, got " + result);

            Checks.check(helper, helper.getBlockState(crosshairWater).isAir(),
                    "the target water was picked up, found " + helper.getBlockState(crosshairWater));
            Checks.check(helper, helper.getBlockState(unrotatedWater).getFluidState().isSource(),
                    "the decoy water is untouched, found " + helper.getBlockState(unrotatedWater));
            ItemStack held = player.getMainHandItem();
            Checks.check(helper, held.is(Items.WATER_BUCKET) && held.getCount() == 1,
                    "the hand holds one water bucket, got " + held);
            helper.succeed();
        } finally {
            client.leave(helper);
        }
    }

    static void wallAttackerPushesTargetAway(GameTestHelper helper) {
        // The attacker stands under EAST gravity while the target pig keeps DOWN gravity.
        BlockPos wallStone = new BlockPos(4, 5, 3);
        BlockPos floor = new BlockPos(0, 2, 3);
        helper.setBlock(wallStone, Blocks.STONE);
        helper.setBlock(floor, Blocks.STONE);
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL,
                new Vec3(2.5, 4.5, 3.5));
        ServerPlayer attacker = client.player;
        // The pig sits at lower x than the attacker, so the base knockback pushes it toward world
        // -X.
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new Vec3(0.5, 3.0, 3.5));
        try {
            Checks.check(helper, GravityApi.setGravityDirection(attacker, Direction.EAST),
                    "DOWN -> EAST reports a change");
            Vec3 spawnFeet = helper.absoluteVec(new Vec3(4.0, 5.5, 3.5));
            attacker.teleportTo(spawnFeet.x, spawnFeet.y, spawnFeet.z);
            attacker.setYRot(5.0f);
            attacker.setYHeadRot(5.0f);
            attacker.setXRot(-45.0f);
            Checks.equal(helper, GravityApi.getGravityDirection(attacker), Direction.EAST,
                    "attacker gravity");
            Checks.equal(helper, GravityApi.getGravityDirection(pig), Direction.DOWN,
                    "pig gravity");

            // From the real eye, the look passes through the pig's bounding box, while the
            // yaw-based direction maps onto pure world Z.
            Vec3 eye = attacker.getEyePosition();
            // Worked look: yaw 5 and pitch -45 tilt the gaze 45 degrees toward local up (world -X)
            // and away from local forward (world down), giving about (-0.707, -0.704, -0.062).
            Vec3 lookWorld = attacker.getLookAngle();
            Checks.near(helper, lookWorld,
                    new Vec3(-Math.sqrt(2.0) / 2.0, -0.70441600, -0.0616284),
                    1.0e-3, "the attacker's world look at yaw 5 / pitch -45 under EAST");
            // The ray is 6 long so it reaches the pig from the wall; this check confirms the
            // attack geometry before the hit.
            Checks.check(helper, pig.getBoundingBox().clip(eye, eye.add(lookWorld.scale(6.0))).isPresent(),
                    "the attacker's look ray passes through the pig " + pig.getBoundingBox());
            float yawRadians = attacker.getYRot() * Mth.DEG_TO_RAD;
            // Maps the vanilla yaw-only forward (sin 5, 0, -cos 5) into the world under EAST; its
            // zero X part is what a yaw-based knockback would use.
            Vec3 yawAxisWorld = RotationUtil.vecPlayerToWorld(Mth.sin(yawRadians), 0.0,
                    -Mth.cos(yawRadians), Direction.EAST);
            Checks.check(helper, yawAxisWorld.x == 0.0 && Math.abs(yawAxisWorld.z) > 0.08,
                    "the yaw-based direction in the world is pure Z: " + yawAxisWorld);

            // Hit the pig with a Knockback I stick.
            ItemStack stick = new ItemStack(Items.STICK);
            stick.enchant(helper.getLevel().registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.KNOCKBACK), 1);
            attacker.setItemInHand(InteractionHand.MAIN_HAND, stick);
            // Zeroes the pig's motion so the velocity read after the attack holds only the
            // knockback.
            pig.setDeltaMovement(Vec3.ZERO);
            // A drop in health proves the attack landed, so a zero knockback cannot be mistaken
            // for a missed hit.
            float healthBefore = pig.getHealth();
            attacker.attack(pig);
            Checks.check(helper, pig.getHealth() < healthBefore,
                    "the hit landed (pig health " + healthBefore + " -> " + pig.getHealth() + ")");

            // Take the base knockback off world X; what remains is the extra Knockback I impulse.
            Vec3 delta = pig.getDeltaMovement();
            // -0.20000000298023224 is the float 0.2f widened to double, the base knockback along
            // world -X; it is subtracted to leave only the enchantment's impulse.
            double extraX = delta.x - (-0.20000000298023224);
            double extraZ = delta.z;
            Checks.check(helper, extraX < 0.0,
                    "the extra knockback pushes away from the attacker along world -X, got ("
                            + extraX + ", " + extraZ + ")");
            Checks.check(helper, Math.abs(extraX) > Math.abs(extraZ),
                    "world Z is not the dominant part of the extra knockback, got ("
                            + extraX + ", " + extraZ + ")");
            double extra = Math.sqrt(extraX * extraX + extraZ * extraZ);
            // Knockback level 1 gives half a block per tick of extra push, so the horizontal
            // length of the remainder must be 0.5.
            Checks.check(helper, Math.abs(extra - 0.5) <= 1.0e-9,
                    "extra knockback strength 0.5 (Knockback I / 2), got " + extra);

            // The exact value, not just the magnitude and the signs above.
            Checks.near(helper, new Vec3(extraX, 0.0, extraZ),
                    new Vec3(-0.4981117, 0.0, -0.0434134), 1.0e-3,
                    "extra knockback = -0.5 * normalize(-look.x, -look.z) = "
                            + "-0.5 * normalize(0.7071, 0.0616)");
            helper.succeed();
        } finally {
            // Discards the pig even on failure, so later tests in the level do not meet it.
            pig.discard();
            client.leave(helper);
        }
    }

    /**
     * Raises a shield with no delay under EAST gravity while looking toward world -Z, then checks
     * that a hit from -Z is fully blocked and a hit from +Z is not, so the front of the shield
     * follows the world head look.
     */
    static void shieldBlocksInTheLocalFrame(GameTestHelper helper) {
        helper.setBlock(new BlockPos(4, 5, 3), Blocks.STONE);
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL,
                new Vec3(2.5, 4.5, 3.5));
        ServerPlayer player = client.player;
        try {
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                    "DOWN -> EAST reports a change");
            Vec3 spawnFeet = helper.absoluteVec(new Vec3(4.0, 5.5, 3.5));
            player.teleportTo(spawnFeet.x, spawnFeet.y, spawnFeet.z);
            // Yaw 90 under EAST: the head looks world NORTH, pitch 0.
            player.setYRot(90.0f);
            player.setYHeadRot(90.0f);
            player.setXRot(0.0f);
            // Yaw 90 turns local forward from world down toward world north, so the head look is
            // (0, 0, -1).
            Checks.near(helper, player.getHeadLookAngle(), new Vec3(0.0, 0.0, -1.0), 1.0e-3,
                    "the head looks along world -Z at head yaw 90 under EAST");

            // A shield without a raise delay, so it blocks as soon as it is used.
            ItemStack shield = new ItemStack(Items.SHIELD);
            // The component read here is the shield's default; the null check guards the accessor
            // calls below.
            BlocksAttacks blocksAttacks = shield.get(DataComponents.BLOCKS_ATTACKS);
            Checks.check(helper, blocksAttacks != null, "the shield has a blocks_attacks component");
            // Copies the default component with only the first value set to 0, so the shield
            // blocks on the same tick as startUsingItem without waiting.
            shield.set(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(0.0f,
                    blocksAttacks.disableCooldownScale(), blocksAttacks.damageReductions(), blocksAttacks.itemDamage(),
                    blocksAttacks.bypassedBy(), blocksAttacks.blockSound(), blocksAttacks.disableSound()));
            player.setItemInHand(InteractionHand.OFF_HAND, shield);
            player.startUsingItem(InteractionHand.OFF_HAND);
            Checks.check(helper, player.getItemBlockingWith() != null,
                    "reachable: the shield is raised and blocking");

            Holder<DamageType> damageType = helper.getLevel().registryAccess()
                    .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DamageTypes.MOB_ATTACK);
            // Damage from world -Z comes from the player's front.
            Vec3 center = spawnFeet.add(-0.9, 0.0, 0.0);
            // applyItemBlocking returns the amount of damage blocked, so 2.0 means all of it and
            // 0.0 means none.
            float blocked = player.applyItemBlocking(helper.getLevel(),
                    new DamageSource(damageType, center.add(0.0, 0.0, -3.0)), 2.0f);
            Checks.check(helper, blocked == 2.0f,
                    "a 2.0 hit from in front (world -Z) is fully blocked, blocked " + blocked);
            // Damage from world +Z comes from behind and is not blocked.
            float unblocked = player.applyItemBlocking(helper.getLevel(),
                    new DamageSource(damageType, center.add(0.0, 0.0, 3.0)), 2.0f);
            Checks.check(helper, unblocked == 0.0f,
                    "a 2.0 hit from behind (world +Z) is not blocked, blocked " + unblocked);
            helper.succeed();
        } finally {
            client.leave(helper);
        }
    }

    /** The fishing hook starts the cast at the real eye and flies along the world look. */
    static void fishingHookCastsFromTheEye(GameTestHelper helper) {
        // Casts a fishing hook from a player under EAST gravity looking along world -Y, and checks
        // the hook's start point, direction, speed range and pitch in the world frame.
        helper.setBlock(new BlockPos(4, 5, 3), Blocks.STONE);
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL,
                new Vec3(2.5, 4.5, 3.5));
        ServerPlayer player = client.player;
        try {
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                    "DOWN -> EAST reports a change");
            Vec3 spawnFeet = helper.absoluteVec(new Vec3(4.0, 5.5, 3.5));
            player.teleportTo(spawnFeet.x, spawnFeet.y, spawnFeet.z);
            // Yaw 0 / pitch 0: the look points along world -Y.
            player.setYRot(0.0f);
            player.setYHeadRot(0.0f);
            player.setXRot(0.0f);

            // Under EAST, the eye lies 1.62 along world -X from the feet, so a hook built from
            // vanilla's feet x and eye y would start 1.62 off the real eye.
            Vec3 eye = player.getEyePosition();
            // Vanilla's (x, eyeY, z) lies 1.62 off the real eye along world X.
            Checks.check(helper, Math.abs(player.getX() - eye.x - 1.62) <= 1.0e-6,
                    "reachable: vanilla's (x, eyeY, z) is 1.62 off the eye along world X, got "
                            + (player.getX() - eye.x));

            // Luck and lure speed are both 0; only the position and launch vector matter here.
            FishingHook hook = new FishingHook(player, helper.getLevel(), 0, 0);
            Checks.near(helper, hook.position(), eye.add(0.0, -0.3, 0.0),
                    1.0e-6, "the bobber starts 0.3 forward of the real eye (world -Y)");
            Vec3 deltaMovement = hook.getDeltaMovement();
            Checks.near(helper, deltaMovement.normalize(), new Vec3(0.0, -1.0, 0.0), 1.0e-6,
                    "the bobber flies along the world look");
            // Worked range: with the look purely along -Y, the speed is 0.6 / 1 + 0.5 give or take
            // 0.0103, which is between 1.0897 and 1.1103 and falls inside the checked [1.08,
            // 1.12].
            double speed = deltaMovement.length();
            // The speed per axis is 0.6 / length plus a random triangle(0.5, 0.0103365), that is
            // 0.5 give or take at most 0.0103365, so only a range is checked.
            Checks.check(helper, speed >= 1.08 && speed <= 1.12, "launch speed 0.6 / 1 + "
                    + "triangle(0.5, 0.0103365) per axis, in [1.08, 1.12], got " + speed);
            // The bobber's pitch follows the world velocity: -90 along world -Y.
            Checks.check(helper, Math.abs(hook.getXRot() + 90.0f) <= 1.0e-3,
                    "the bobber's pitch follows the world velocity (-90), got " + hook.getXRot());
            helper.succeed();
        } finally {
            client.leave(helper);
        }
    }

    /**
     * Placement faces the horizontal direction the player faces in the world, not the raw yaw.
     */
    static void placedBlocksFaceThePlayer(GameTestHelper helper) {
        // A stone ceiling row to hang the placed blocks from.
        for (int x = 2; x <= 5; x++) {
            helper.setBlock(new BlockPos(x, 6, 3), Blocks.STONE);
        }
        PhysicsArena.MockClient client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL,
                new Vec3(2.5, 4.0, 3.5));
        ServerPlayer player = client.player;
        try {
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.UP),
                    "DOWN -> UP reports a change");
            // Feet at y = 6.0 rest on the underside of the ceiling row, which is the floor under
            // UP gravity.
            Vec3 spawnFeet = helper.absoluteVec(new Vec3(2.5, 6.0, 3.5));
            player.teleportTo(spawnFeet.x, spawnFeet.y, spawnFeet.z);
            player.setYRot(90.0f);
            player.setYHeadRot(90.0f);
            player.setXRot(30.0f);
            // Worked look: yaw 90 points local forward at world +X, and pitch 30 tilts toward
            // local down, which is world +Y, giving (0.866, 0.5, 0).
            Checks.near(helper, player.getViewVector(1.0f),
                    new Vec3(0.5 * Math.sqrt(3.0), 0.5, 0.0), 1.0e-3,
                    "the world look at yaw 90 / pitch 30 under UP");
            // Under UP the raw yaw reads WEST while the player faces EAST in the world.
            Checks.equal(helper, Direction.fromYRot(player.getYRot()), Direction.WEST,
                    "reachable: the raw yaw reads WEST");
            Checks.equal(helper, player.getDirection(), Direction.EAST,
                    "the way the player faces in the world");

            // Places into (3,5,3), just below the ceiling and east of the player standing in
            // column x = 2.
            BlockState furnace = placeUnderCeiling(helper, player, Items.FURNACE,
                    new BlockPos(3, 6, 3));
            Checks.check(helper, furnace.is(Blocks.FURNACE),
                    "a furnace was placed under the ceiling, found " + furnace);
            // The furnace front points back at the player, opposite the world facing EAST, so it
            // reads WEST.
            Checks.equal(helper, furnace.getValue(AbstractFurnaceBlock.FACING), Direction.WEST,
                    "the furnace's front faces the player");

            BlockState stairs = placeUnderCeiling(helper, player, Items.STONE_STAIRS,
                    new BlockPos(4, 6, 3));
            Checks.check(helper, stairs.is(Blocks.STONE_STAIRS),
                    "stairs were placed under the ceiling, found " + stairs);
            Checks.equal(helper, stairs.getValue(StairBlock.FACING), Direction.EAST,
                    "the stairs rise away from the player");
            // TOP comes from clicking the bottom face of the support, the same rule vanilla uses
            // for stairs placed against a ceiling.
            Checks.equal(helper, stairs.getValue(StairBlock.HALF), Half.TOP,
                    "stairs hung from the ceiling are the top half");

            BlockState piston = placeUnderCeiling(helper, player, Items.PISTON,
                    new BlockPos(5, 6, 3));
            Checks.check(helper, piston.is(Blocks.PISTON),
                    "a piston was placed under the ceiling, found " + piston);
            // The piston faces opposite the nearest look axis; in the world look (0.866, 0.5, 0) X
            // is largest, so EAST flips to WEST.
            Checks.equal(helper, piston.getValue(PistonBaseBlock.FACING), Direction.WEST,
                    "the piston's head faces the player");

            // At pitch +30 under UP the nearest vertical look is the player's floor, world UP.
            BlockPos supportPos = helper.absolutePos(new BlockPos(2, 6, 3));
            // A context on the bottom face of the first ceiling stone, used only to query the look
            // and rotation; no block is placed with it.
            BlockHitResult hit = new BlockHitResult(
                    Vec3.atCenterOf(supportPos).add(0.0, -0.5, 0.0), Direction.DOWN,
                    supportPos, false);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_SIGN));
            BlockPlaceContext context = new BlockPlaceContext(player, InteractionHand.MAIN_HAND,
                    player.getMainHandItem(), hit);
            // The world look's Y part is +0.5, so the nearest vertical direction is world UP, not
            // the DOWN that raw pitch 30 would give.
            Checks.equal(helper, context.getNearestLookingVerticalDirection(), Direction.UP,
                    "the nearest vertical look");
            // The placement rotation is the world yaw (-90 for an EAST facing).
            float rotation = context.getRotation();
            Checks.check(helper, Math.abs(Mth.wrapDegrees(rotation + 90.0f)) <= 1.0e-3,
                    "the placement rotation is the world yaw -90 (east), got " + rotation);

            // At pitch exactly 0 the world look has no vertical part.
            player.setXRot(0.0f);
            Checks.check(helper, player.getViewVector(1.0f).y == 0.0,
                    "reachable: at pitch 0 the world look has no vertical part, got "
                            + player.getViewVector(1.0f));
            // The same context is queried again after the pitch change; with no vertical part, the
            // tie goes to the player's floor, world UP.
            Checks.equal(helper, context.getNearestLookingVerticalDirection(), Direction.UP,
                    "the nearest vertical look at pitch exactly 0 (the player's floor)");

            // An off-axis local yaw under UP places at the mirrored world yaw.
            player.setYRot(37.5f);
            UseOnContext useContext = new UseOnContext(player, InteractionHand.MAIN_HAND, hit);
            rotation = useContext.getRotation();
            Checks.check(helper, Math.abs(Mth.wrapDegrees(rotation + 37.5f)) <= 1.0e-3,
                    "local yaw 37.5 places at the mirrored world yaw -37.5, got " + rotation);
            helper.succeed();
        } finally {
            client.leave(helper);
        }
    }

    /**
     * Looking along a wall under side gravity, the facing falls back to the gravity direction or
     * its opposite.
     */
    static void wallFacingFallsBackAlongGravity(GameTestHelper helper) {
        // Checks the facing fallback under EAST gravity: when local forward is world DOWN, the
        // horizontal facing comes from pitch, EAST when looking local-down and WEST when looking
        // local-up, while a sideways yaw still maps to a plain world direction.
        ServerPlayer player = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 4.0, 0.5));
        try {
            player.setYRot(90.0f);
            // Baseline under default gravity before any change, so the later results can only come
            // from the EAST rotation.
            Checks.equal(helper, player.getDirection(), Direction.WEST,
                    "a DOWN player at yaw 90 faces WEST, as in vanilla");
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                    "DOWN -> EAST reports a change");
            // Yaw 0 under EAST: local forward is world DOWN; pitch 30 looks local-down.
            player.setYRot(0.0f);
            player.setYHeadRot(0.0f);
            player.setXRot(30.0f);
            Checks.equal(helper, RotationUtil.dirPlayerToWorld(Direction.fromYRot(0.0),
                            Direction.EAST), Direction.DOWN,
                    "reachable: local forward at yaw 0 is world DOWN under EAST");
            // Worked fallback: local forward is vertical, and pitch 30 tilts toward local down,
            // which is world +X, so the facing is EAST.
            Checks.equal(helper, player.getDirection(), Direction.EAST,
                    "looking local-down along the wall: the gravity direction");

            BlockPos sidePos = helper.absolutePos(new BlockPos(1, 4, 0));
            // A side-face hit whose rotation should follow the same fallback facing; the hit face
            // does not matter for getRotation.
            UseOnContext sideUse = new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(sidePos), Direction.WEST, sidePos, false));
            Checks.check(helper, Math.abs(Mth.wrapDegrees(
                            sideUse.getRotation() - Direction.EAST.toYRot())) <= 1.0e-3,
                    "the placement rotation follows the fallback (EAST), got " + sideUse.getRotation());

            // Yaw stays 0, so forward is still vertical; the tilt now goes toward local up, which
            // is world -X.
            player.setXRot(-30.0f);
            Checks.equal(helper, player.getDirection(), Direction.WEST,
                    "looking local-up along the wall: away from the gravity direction");

            // Pitch stays -30 here, but with a sideways yaw the horizontal part of forward is
            // NORTH, and that wins without any fallback.
            player.setYRot(90.0f);
            player.setYHeadRot(90.0f);
            Checks.equal(helper, player.getDirection(), Direction.NORTH,
                    "local yaw 90 under EAST faces world NORTH");
            helper.succeed();
        } finally {
            // Uses the leave paired with PlayerTests.joinMockPlayer, since this player was not
            // joined through MockClient.
            PlayerTests.leave(helper, player);
        }
    }

    /**
     * Puts the item in the main hand, clicks the bottom face of the block at supportRelative
     * through the server game mode, checks that the action was consumed, and returns the state one
     * block below the support. The caller must have placed a solid support there and left the
     * space below empty, or the returned state is not the placed block.
     */
    private static BlockState placeUnderCeiling(GameTestHelper helper, ServerPlayer player,
            Item item, BlockPos supportRelative) {
        BlockPos supportPos = helper.absolutePos(supportRelative);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Hit the bottom face of the ceiling block, as if from below.
        BlockHitResult hit = new BlockHitResult(
                Vec3.atCenterOf(supportPos).add(0.0, -0.5, 0.0), Direction.DOWN, supportPos, false);
        InteractionResult result = player.gameMode.useItemOn(player, helper.getLevel(),
                player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        Checks.check(helper, result.consumesAction(),
                "placing " + item + " under the ceiling succeeds, got " + result);
        // Reads the level at the absolute position, since supportPos is already converted from the
        // test-relative coordinates.
        return helper.getLevel().getBlockState(supportPos.below());
    }

}
