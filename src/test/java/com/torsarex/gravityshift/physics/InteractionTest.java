package com.torsarex.gravityshift.physics;

import static com.torsarex.gravityshift.Vectors.assertVec;
import static net.minecraft.core.Direction.DOWN;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.SOUTH;
import static net.minecraft.core.Direction.UP;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Either;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.TestGame;
import com.torsarex.gravityshift.util.RotationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket.Pos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player.BedSleepingProblem;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Fights, items, projectiles, placement and the server's move checks in the player's frame, through
 * the woven LivingEntity, Player, ServerPlayer, its connection, Direction, Projectile, FishingHook
 * and UseOnContext; around x 5000. Under EAST, local (x, y, z) is world (-y, -z, x).
 */
class InteractionTest {
    private static final ServerLevel LEVEL = TestGame.SERVER.overworld();

    private final TestGame.Scratch scratch = new TestGame.Scratch();

    @AfterEach
    void cleanUp() {
        scratch.clear();
    }

    @Test
    void knockbackPushesInTheTargetsFrameAndHonoursTheEvent() {
        ServerPlayer target = player(EAST, 5000.5, 100.5, 0.5);
        // The source lies 2 along gravity and 3 north of the body's centre: only north counts.
        DamageSource hit = hitFrom(target.getBoundingBox().getCenter().add(2, 0, -3));
        List<LivingKnockBackEvent> posted = new ArrayList<>();
        AtomicReference<Consumer<LivingKnockBackEvent>> edit = new AtomicReference<>(event -> { });
        Consumer<LivingKnockBackEvent> listener = event -> {
            if (event.getEntity() == target) {
                posted.add(event);
                edit.get().accept(event);
            }
        };
        NeoForge.EVENT_BUS.addListener(LivingKnockBackEvent.class, listener);
        try {
            // Pushed south by the power and, on the ground, lifted by it along local up (world -x).
            assertVec(new Vec3(-0.4, 0, 0.4), knock(target, hit, Vec3.ZERO), 1e-6);
            assertTrue(target.needsSync);
            LivingKnockBackEvent event = posted.getFirst();
            assertEquals(0.4F, event.getOriginalStrength());
            assertEquals(2.0, event.getOriginalRatioX());
            assertEquals(-3.0, event.getOriginalRatioZ());

            // A replaced ratio, (2, 1), is the world direction toward the source: south, so pushed north.
            edit.set(changed -> changed.setRatioZ(1.0));
            assertVec(new Vec3(-0.4, 0, -0.4), knock(target, hit, Vec3.ZERO), 1e-6);
            // A strength of 0.3, halved by a resistance of 0.5.
            edit.set(changed -> changed.setStrength(0.3F));
            target.getAttributes().getInstance(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.5);
            assertVec(new Vec3(-0.15, 0, 0.15), knock(target, hit, Vec3.ZERO), 1e-6);

            Vec3 moving = new Vec3(0.1, 0.2, 0.3);
            target.getAttributes().getInstance(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
            assertVec(moving, knock(target, hit, moving), 0);
            assertFalse(target.needsSync, "fully resisted");
            target.getAttributes().getInstance(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.0);
            edit.set(cancelled -> cancelled.setCanceled(true));
            assertVec(moving, knock(target, hit, moving), 0);
            assertFalse(target.needsSync, "cancelled");
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }

    @Test
    void attackExtrasAndTheSweepPushFromTheAttackersFrame() {
        ServerPlayer attacker = player(EAST, 5012.0, 100.5, 0.5);
        attacker.setYRot(5.0F);
        attacker.setXRot(-45.0F);
        // Away from the attacker is along its flattened world look; its yaw alone points along world z.
        Vec3 look = attacker.getLookAngle();
        Vec3 away = new Vec3(look.x, 0, look.z).normalize();
        ServerPlayer target = player(DOWN, 5008.5, 100.0, 0.5);
        attacker.setSprinting(true);
        attacker.setDeltaMovement(0.3, 0.2, 0.1);
        attacker.attack(target);
        // The hit's own knockback of 0.4 away from the attacker (world -x), halved by the extra one.
        assertVec(away.scale(0.5).add(-0.2, 0, 0), target.getDeltaMovement(), 1e-6);
        // The attacker slows across its own gravity; world x, its local up, keeps its speed.
        assertVec(new Vec3(0.3, 0.12, 0.06), attacker.getDeltaMovement(), 1e-9);

        ItemEntity item = new ItemEntity(LEVEL, 5008.5, 100.0, 3.5, new ItemStack(Items.STONE), 0, 0, 0);
        attacker.setSprinting(true);
        attacker.attack(item);
        float yaw = 5.0F * Mth.DEG_TO_RAD;
        Vec3 forward = RotationUtil.vecPlayerToWorld(-Mth.sin(yaw) * 0.5F, 0, Mth.cos(yaw) * 0.5F, EAST);
        assertVec(forward.add(0, 0.1, 0), item.getDeltaMovement(), 1e-6);

        ServerPlayer nearby = player(DOWN, 5009.5, 100.0, 0.5);
        target.setDeltaMovement(Vec3.ZERO);
        attacker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        attacker.setOnGround(true);
        attacker.attack(target);
        assertVec(away.scale(0.4), nearby.getDeltaMovement(), 1e-6);
    }

    @Test
    void aShieldMeasuresTheHitInTheBlockersFrame() {
        ServerPlayer blocker = player(EAST, 5020.0, 100.5, 0.5);
        // Head yaw 90 under EAST looks world north.
        blocker.setYHeadRot(90.0F);
        ItemStack shield = new ItemStack(Items.SHIELD);
        shield.set(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(0.0F, 1.0F,
                BlocksAttacks.SHIELD.damageReductions(), BlocksAttacks.SHIELD.itemDamage(),
                Optional.empty(), Optional.empty(), Optional.empty()));
        blocker.setItemInHand(InteractionHand.OFF_HAND, shield);
        blocker.startUsingItem(InteractionHand.OFF_HAND);
        Vec3 feet = blocker.position();
        // North and a little along gravity is in front; south, up and west is behind.
        assertEquals(2.0F, blocker.applyItemBlocking(LEVEL, hitFrom(feet.add(0.5, 0, -3)), 2.0F));
        assertEquals(0.0F, blocker.applyItemBlocking(LEVEL, hitFrom(feet.add(-1, 3, 3)), 2.0F));
    }

    @Test
    void droppedItemsLeaveFromTheRealEyeWithTheThrowTurned() {
        ItemEntity thrown = drop(player(EAST, 5030.0, 100.5, 0.5));
        ItemEntity reference = drop(player(DOWN, 5030.5, 100.0, 3.5));
        // 1.62 - 0.3 along local up, world -x.
        assertVec(new Vec3(5030.0 - 1.32, 100.5, 0.5), thrown.position(), 1e-6);
        assertVec(RotationUtil.vecPlayerToWorld(reference.getDeltaMovement(), EAST), thrown.getDeltaMovement(), 0);
    }

    @Test
    void projectilesAndTheFishingHookLeaveTheRealEyeAlongTheRealLook() {
        ServerPlayer shooter = player(EAST, 5040.0, 100.5, 0.5);
        shooter.setYRot(30.0F);
        shooter.setXRot(-20.0F);
        shooter.setOnGround(true);
        shooter.setKnownMovement(new Vec3(0.1, 0.2, 0.3));
        Vec3 eye = new Vec3(5040.0 - 1.62, 100.5, 0.5);
        Vec3 look = shooter.getLookAngle();
        Snowball ball = Projectile.spawnProjectileFromRotation(Snowball::new, LEVEL, new ItemStack(Items.SNOWBALL),
                shooter, 0.0F, 1.5F, 0.0F);
        ball.discard();
        // 0.1 toward local down; the grounded shooter's movement along its local up (world x) is dropped.
        assertVec(eye.add(0.1, 0, 0), ball.position(), 1e-6);
        assertVec(look.scale(1.5).add(0, 0.2, 0.3), ball.getDeltaMovement(), 1e-6);

        FishingHook hook = new FishingHook(shooter, LEVEL, 0, 0);
        float yaw = 30.0F * Mth.DEG_TO_RAD;
        assertVec(eye.add(RotationUtil.vecPlayerToWorld(-Mth.sin(yaw) * 0.3, 0, Mth.cos(yaw) * 0.3, EAST)),
                hook.position(), 1e-6);
        // 0.6 along the look, and a random extra of 0.5, give or take 0.0103365, on each axis.
        Vec3 cast = hook.getDeltaMovement();
        assertVec(look.scale(1.1), cast, 0.0104);
        assertEquals(Math.toDegrees(Math.asin(cast.normalize().y)), hook.getXRot(), 1e-3);
    }

    @Test
    void placementFacingIsInTheWorldFrame() {
        // Under UP at yaw 90, pitch 30 the world look is (0.87, 0.5, 0): east, then up.
        ServerPlayer hanging = player(UP, 5050.5, 103.0, 0.5);
        hanging.setYRot(90.0F);
        hanging.setXRot(30.0F);
        BlockHitResult hit = new BlockHitResult(new Vec3(5050.5, 104.0, 0.5), DOWN, new BlockPos(5050, 104, 0), false);
        BlockPlaceContext context = new BlockPlaceContext(hanging, InteractionHand.MAIN_HAND, ItemStack.EMPTY, hit);
        assertArrayEquals(new Direction[] {EAST, UP, NORTH, SOUTH, DOWN, WEST}, context.getNearestLookingDirections());
        assertEquals(UP, context.getNearestLookingVerticalDirection());

        // Under EAST at yaw 0 local forward is world down; at pitch -30 the look (-0.5, -0.87, 0) is west.
        ServerPlayer onWall = player(EAST, 5052.0, 100.5, 0.5);
        onWall.setXRot(-30.0F);
        assertEquals(WEST, onWall.getDirection());
        assertEquals(WEST.toYRot(), new UseOnContext(onWall, InteractionHand.MAIN_HAND, hit).getRotation());
    }

    @Test
    void lineOfSightAndGazeRunBetweenTheRealEyes() {
        // The walker's eye is 1.62 west of its feet; the upright player's eye is 6 south of it.
        ServerPlayer walker = player(EAST, 5060.0, 100.5, 0.5);
        ServerPlayer upright = player(DOWN, 5060.0 - 1.62F, 100.5 - 1.62F, 6.5);
        // A stone across the line from the walker's feet, clear of the line between the eyes.
        set(new BlockPos(5059, 100, 1), Blocks.STONE);
        assertTrue(walker.hasLineOfSight(upright));
        assertTrue(upright.hasLineOfSight(walker));

        // Yaw -90 under EAST looks south, from the walker's eye straight at the upright eye.
        walker.setYRot(-90.0F);
        assertTrue(upright.isLookingAtMe(walker, 0.025, true, false, upright.getEyeY()));
    }

    @Test
    void swimmingUpAndSinkingGoAlongLocalUp() {
        ServerPlayer upright = player(DOWN, 5070.5, 100.0, 0.5);
        ServerPlayer turned = player(EAST, 5075.0, 100.5, 0.5);
        Vec3 velocity = new Vec3(0.1, 0.05, -0.02);
        for (boolean jumping : new boolean[] {true, false}) {
            upright.setDeltaMovement(velocity);
            turned.setDeltaMovement(RotationUtil.vecPlayerToWorld(velocity, EAST));
            for (ServerPlayer player : List.of(upright, turned)) {
                player.setInWater(true);
                player.setJumping(jumping);
                player.setShiftKeyDown(!jumping);
            }
            TestGame.SERVER.tickServer();
            assertVec(upright.getDeltaMovement(), local(turned), 1e-9);
        }
    }

    @Test
    void anElytraGlidesAsTheTurnedUprightGlideAndHitsWallsAtItsLocalSpeed() {
        // Each glides toward a wall 0.2 ahead: south for the upright one, world down for the turned one.
        ServerPlayer upright = player(DOWN, 5080.5, 100.0, 0.5);
        ServerPlayer turned = player(EAST, 5090.0, 100.5, 0.5);
        BlockPos.betweenClosed(5079, 98, 1, 5081, 102, 1).forEach(pos -> set(pos, Blocks.STONE));
        BlockPos.betweenClosed(5087, 99, -1, 5091, 99, 2).forEach(pos -> set(pos, Blocks.STONE));
        Vec3 velocity = new Vec3(0.0, -0.5, 1.0);
        upright.setDeltaMovement(velocity);
        turned.setDeltaMovement(RotationUtil.vecPlayerToWorld(velocity, EAST));
        for (ServerPlayer player : List.of(upright, turned)) {
            player.setXRot(20.0F);
            player.setFallFlying(true);
        }
        TestGame.SERVER.tickServer();
        assertTrue(upright.getHealth() < 20.0F, "the upright glider flew into its wall");
        assertEquals(upright.getHealth(), turned.getHealth(), 1e-4);
        assertVec(upright.getDeltaMovement(), local(turned), 1e-6);
    }

    @Test
    void walkAnimationAndMovementStatisticsCountLocalDeltas() {
        // Half a block along gravity and (0.04, -0.03) across it in one tick.
        ServerPlayer walker = player(EAST, 5100.0, 100.5, 0.5);
        walker.setDeltaMovement(0.5, 0.03, 0.04);
        TestGame.SERVER.tickServer();
        assertEquals(0.05F, walker.walkSpeed, 1e-6);
        assertEquals(0.2F, walker.walkAnimationDistance, 1e-6);

        ServerPlayer climber = player(EAST, 5105.0, 100.5, 0.5);
        climber.setOnGround(true);
        climber.checkMovementStatistics(0.5, 0.3, 0.4);
        assertEquals(50, climber.getStats().getValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM)));
        // On a ladder world up counts, though it is no rise in the local frame.
        set(climber.blockPosition(), Blocks.LADDER);
        climber.checkMovementStatistics(0.0, 0.5, 0.0);
        assertEquals(50, climber.getStats().getValue(Stats.CUSTOM.get(Stats.CLIMB_ONE_CM)));
    }

    @Test
    void aBedIsReachedFromTheBody() {
        // Its bottom centre is (5110.5, 100, 0.5).
        BlockPos head = new BlockPos(5110, 100, 0);
        // The feet out of reach, the body in it: 3.5 east and 2.2 up, then 3.4 south.
        assertTrue(sleep(EAST, 5114.0, 102.2, 0.5, head).right().isPresent());
        assertTrue(sleep(SOUTH, 5110.5, 100.3, 3.9, head).right().isPresent());
    }

    @Test
    void theServerChecksTheClientsMoveAlongGravity() {
        set(new BlockPos(5120, 100, 0), Blocks.STONE);
        ServerPlayer player = player(EAST, 5119.7, 100.5, 0.5);
        // Nothing is under the body, but the wall is 0.3 beyond the feet along gravity.
        move(player, 0, 0, 0.01, false);
        assertFalse(player.connection.clientIsFloating());
        // In open air a step across gravity floats, a fall along it does not.
        place(player, 5115.0, 100.5, 0.5);
        move(player, 0, 0, 0.01, false);
        assertTrue(player.connection.clientIsFloating());
        move(player, 0.5, 0, 0, false);
        assertFalse(player.connection.clientIsFloating());

        // On the wall, a step along local up that leaves the ground is a jump.
        place(player, 5120.0, 100.5, 0.5);
        player.setOnGround(true);
        move(player, -0.2, 0, 0, false);
        assertEquals(0.42F, local(player).y, 1e-6);
        // A step 0.3 into the wall along gravity leaves no residual across it: the client's feet are taken.
        move(player, 0.5, 0, 0, true);
        assertEquals(5120.3, player.getX(), 1e-9);
        List<Object> sent = TestGame.readPackets(player);
        assertTrue(sent.stream().noneMatch(ClientboundPlayerPositionPacket.class::isInstance), sent::toString);
    }

    /** A joined player at rest under {@code gravity}, its feet then put at {@code (x, y, z)}. */
    private ServerPlayer player(Direction gravity, double x, double y, double z) {
        ServerPlayer player = scratch.join();
        if (gravity != DOWN) {
            assertTrue(GravityApi.setGravityDirection(player, gravity));
        }
        place(player, x, y, z);
        return player;
    }

    /** Teleports the player at rest to {@code (x, y, z)}, the teleport accepted by its client. */
    private static void place(ServerPlayer player, double x, double y, double z) {
        player.connection.teleport(x, y, z, 0.0F, 0.0F);
        TestGame.readPackets(player);
    }

    private void set(BlockPos pos, Block block) {
        scratch.set(pos, block.defaultBlockState());
    }

    private static DamageSource hitFrom(Vec3 position) {
        return new DamageSource(BuiltInRegistries.DAMAGE_TYPE.getOrThrow(DamageTypes.MOB_ATTACK), position);
    }

    /** The velocity after a knockback of 0.4 toward (2, -3) that finds the target on the ground. */
    private static Vec3 knock(ServerPlayer target, DamageSource hit, Vec3 velocity) {
        target.setDeltaMovement(velocity);
        target.setOnGround(true);
        target.needsSync = false;
        target.knockback(0.4, 2.0, -3.0, hit, 1.0F, false);
        return target.getDeltaMovement();
    }

    /** A stone thrown at yaw 150, pitch -20, with the same random throw each time. */
    private static ItemEntity drop(ServerPlayer dropper) {
        dropper.setYRot(150.0F);
        dropper.setXRot(-20.0F);
        dropper.getRandom().setSeed(7L);
        return dropper.createItemStackToDrop(new ItemStack(Items.STONE), false, true);
    }

    private Either<BedSleepingProblem, Unit> sleep(Direction gravity, double x, double y, double z, BlockPos bed) {
        BlockState state = Blocks.BED.pick(DyeColor.RED).defaultBlockState();
        return player(gravity, x, y, z).startSleepInBed((BedBlock) state.getBlock(), state,
                new BedRule(BedRule.Rule.ALWAYS, BedRule.Rule.NEVER, false, false, Optional.empty()), bed);
    }

    private static void move(ServerPlayer player, double dx, double dy, double dz, boolean onGround) {
        player.connection.handleMovePlayer(new Pos(player.position().add(dx, dy, dz), onGround, false));
    }

    private static Vec3 local(Entity entity) {
        return RotationUtil.vecWorldToPlayer(entity.getDeltaMovement(), EAST);
    }
}
