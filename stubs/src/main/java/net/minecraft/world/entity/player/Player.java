// Stand-in for Minecraft's Player (not served by any registry): poses and their dimensions,
// abilities, the flying travel, the sneak edge-hold, attacks and beds, written from what the mod's
// mixins and calls name.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

public abstract class Player extends Avatar {
    private static final EntityDimensions STANDING = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);
    private static final EntityDimensions CROUCHING = EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
    private static final EntityDimensions SWIMMING = EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
    private static final EntityDimensions SLEEPING = EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F);

    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        refreshDimensions();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public abstract boolean isCreative();

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return switch (pose) {
            case CROUCHING -> CROUCHING;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> SWIMMING;
            // Dying shares the sleeping box and its 0.2 eye height here; in Minecraft the dying
            // pose keeps the 0.2 by 0.2 box but puts the eye at 1.62.
            case SLEEPING, DYING -> SLEEPING;
            default -> STANDING;
        };
    }

    public double blockInteractionRange() {
        return getAttributes().hasAttribute(Attributes.BLOCK_INTERACTION_RANGE)
                ? getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) : 4.5;
    }

    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
    }

    @Override
    protected float getFlyingSpeed() {
        // Flying is not checked here; in Minecraft a flying player gets the abilities' flying
        // speed, 0.05 or double that when sprinting, and these values only otherwise.
        return isSprinting() ? 0.025999999F : 0.02F;
    }

    // ---- travel and the sneak edge-hold -----------------------------------------------------

    /** Flying keeps 60% of the vertical velocity the tick began with. */
    @Override
    public void travel(Vec3 input) {
        if (abilities.flying && !isPassenger()) {
            double originalMovementY = getDeltaMovement().y;
            super.travel(input);
            setDeltaMovement(getDeltaMovement().with(Direction.Axis.Y, originalMovementY * 0.6));
        } else {
            super.travel(input);
        }
    }

    protected boolean isStayingOnGroundSurface() {
        return isShiftKeyDown();
    }

    private boolean isAboveGround(float maxDownStep) {
        return onGround() || fallDistance < maxDownStep && !canFallAtLeast(0.0, 0.0, maxDownStep - fallDistance);
    }

    private boolean canFallAtLeast(double deltaX, double deltaZ, double minHeight) {
        AABB box = getBoundingBox();
        return level().noCollision(this, new AABB(box.minX + 1.0E-7 + deltaX, box.minY - minHeight - 1.0E-7,
                box.minZ + 1.0E-7 + deltaZ, box.maxX - 1.0E-7 + deltaX, box.minY, box.maxZ - 1.0E-7 + deltaZ));
    }

    /** A sneaking player's horizontal movement is trimmed so it does not walk off an edge. */
    @Override
    protected Vec3 maybeBackOffFromEdge(Vec3 delta, MoverType moverType) {
        float maxDownStep = maxUpStep();
        if (abilities.flying || delta.y > 0.0 || moverType != MoverType.SELF && moverType != MoverType.PLAYER
                || !isStayingOnGroundSurface() || !isAboveGround(maxDownStep)) {
            return delta;
        }
        double deltaX = delta.x;
        double deltaZ = delta.z;
        double step = 0.05;
        double stepX = Math.signum(deltaX) * step;
        double stepZ = Math.signum(deltaZ) * step;
        while (deltaX != 0.0 && canFallAtLeast(deltaX, 0.0, maxDownStep)) {
            if (Math.abs(deltaX) <= step) {
                deltaX = 0.0;
                break;
            }
            deltaX -= stepX;
        }
        while (deltaZ != 0.0 && canFallAtLeast(0.0, deltaZ, maxDownStep)) {
            if (Math.abs(deltaZ) <= step) {
                deltaZ = 0.0;
                break;
            }
            deltaZ -= stepZ;
        }
        while (deltaX != 0.0 && deltaZ != 0.0 && canFallAtLeast(deltaX, deltaZ, maxDownStep)) {
            deltaX = Math.abs(deltaX) <= step ? 0.0 : deltaX - stepX;
            deltaZ = Math.abs(deltaZ) <= step ? 0.0 : deltaZ - stepZ;
        }
        return new Vec3(deltaX, delta.y, deltaZ);
    }

    /** Whether the body in {@code pose} at the current position is free of blocks. */
    protected boolean canPlayerFitWithinBlocksAndEntitiesWhen(Pose pose) {
        return level().noCollision(this, getDimensions(pose).makeBoundingBox(position()).deflate(1.0E-7));
    }

    // ---- attacks -------------------------------------------------------------------------------

    /**
     * Hurts the target; knockback from the weapon and sprinting pushes it away along the yaw, and a
     * sword swung on the ground without sprinting sweeps the entities around the target.
     */
    public void attack(Entity target) {
        float damage = getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)
                ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 1.0F;
        DamageSource source = level().damageSources().playerAttack(this);
        float knockback = EnchantmentHelper.getKnockbackBonus(getMainHandItem());
        if (isSprinting()) {
            knockback += 1.0F;
        }
        Vec3 oldMovement = target.getDeltaMovement();
        // Only the iron sword sweeps and no swing charge is checked; in Minecraft only a nearly
        // fully charged swing sweeps, and other swords can sweep too.
        boolean sweep = !isSprinting() && onGround() && getMainHandItem().is(Items.IRON_SWORD);
        if (target.hurtServer((ServerLevel) level(), source, damage)) {
            causeExtraKnockback(target, knockback, oldMovement, source, damage);
            if (sweep) {
                doSweepAttack(target, damage, source, 1.0F, target.getBoundingBox().inflate(1.0, 0.25, 1.0));
            }
        }
    }

    protected void causeExtraKnockback(Entity target, float knockback, Vec3 oldMovement, DamageSource source,
                                       float damage) {
        if (knockback > 0.0F) {
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            if (target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Mth.sin(yaw), -Mth.cos(yaw), source, damage, false);
            } else {
                target.push(-Mth.sin(yaw) * knockback * 0.5F, 0.1, Mth.cos(yaw) * knockback * 0.5F);
            }
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            setSprinting(false);
        }
    }

    /** The sweep knocks every other living entity in the area away along the yaw. */
    protected void doSweepAttack(Entity target, float damage, DamageSource source, float attackStrengthScale,
                                 AABB sweepArea) {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        for (LivingEntity nearby : level().getEntitiesOfClass(LivingEntity.class, sweepArea)) {
            if (nearby != this && nearby != target) {
                // Swept entities are only pushed here; in Minecraft they also take sweep damage.
                nearby.knockback(0.4F, Mth.sin(yaw), -Mth.cos(yaw), source, damage * attackStrengthScale);
            }
        }
    }

    // ---- beds ----------------------------------------------------------------------------------

    /** Lies down in the bed at {@code pos} when the rule and the distance allow it. */
    public Either<BedSleepingProblem, Unit> startSleepInBed(BedBlock bed, BlockState state, BedRule rule,
                                                          BlockPos pos) {
        // Only the rule is asked; in Minecraft the bed's distance, a blocked bed and nearby
        // monsters can also refuse sleep.
        Optional<BedSleepingProblem> problem = rule.problemFor(level());
        if (problem.isPresent()) {
            return Either.left(problem.get());
        }
        startSleeping(pos);
        return Either.right(Unit.INSTANCE);
    }

    /** Wakes up; PlayerWakeUpEvent is posted while the player still sleeps. */
    public void stopSleepInBed(boolean forcefulWakeUp, boolean updateLevelList) {
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(this));
        // Both flags are ignored here; in Minecraft they set the sleep timer and whether the
        // level's list of sleeping players is updated.
        stopSleeping();
    }

    /** Throws {@code stack} into the level from the player's hand. */
    public void drop(ItemStack stack, boolean thrownFromHand) {
        net.minecraft.world.entity.item.ItemEntity item = createItemStackToDrop(stack, false, thrownFromHand);
        if (item != null) {
            level().addFreshEntity(item);
        }
    }

    public record BedSleepingProblem(Component message) {
        public static final BedSleepingProblem TOO_FAR_AWAY =
                new BedSleepingProblem(Component.translatable("block.minecraft.bed.too_far_away"));
        public static final BedSleepingProblem NOT_POSSIBLE_NOW =
                new BedSleepingProblem(Component.translatable("block.minecraft.bed.no_sleep"));
    }
}
