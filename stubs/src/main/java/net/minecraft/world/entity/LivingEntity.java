// Stand-in for Minecraft's LivingEntity (not served by any registry): attributes, health, effects,
// hands, head yaw, and the plain travel, jump, swimming, gliding, knockback, blocking, dropping and
// sight the mod's mixins hook, written from what those mixins name.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.fluids.FluidType;

import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, Integer> effects = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health;
    private @Nullable DamageSource lastDamageSource;
    private @Nullable InteractionHand usedHand;
    private int useTicks;
    private @Nullable BlockPos sleepingPos;
    private float speed;
    private float yHeadRot;
    protected boolean jumping;
    private int noJumpDelay;
    private boolean fallFlying;
    public float xxa;
    public float yya;
    public float zza;
    /** The walk speed of the last tick, from the horizontal displacement. */
    public float walkSpeed;
    /** The distance the walk animation advanced by last. */
    public float walkAnimationDistance;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type), this::onAttributeUpdated);
        this.health = getMaxHealth();
    }

    // ---- attributes, health and effects ---------------------------------------------------

    public AttributeMap getAttributes() {
        return attributes;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    protected void onAttributeUpdated(Holder<Attribute> attribute) {
        if (attribute.is(Attributes.MAX_HEALTH) && health > getMaxHealth()) {
            health = getMaxHealth();
        }
    }

    /**
     * Falls back to 20 when the attribute map lacks max_health, whereas Minecraft reads the
     * attribute with no such fallback.
     */
    public float getMaxHealth() {
        return attributes.hasAttribute(Attributes.MAX_HEALTH) ? (float) getAttributeValue(Attributes.MAX_HEALTH) : 20.0F;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public @Nullable DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    /**
     * Unlike Minecraft, there is no armor, hurt cooldown, item blocking or damage event here: the
     * whole amount comes off health, and only a direct attacker knocks back.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying() || isInvulnerableTo(source)) {
            return false;
        }
        lastDamageSource = source;
        setHealth(health - amount);
        Entity attacker = source.getDirectEntity();
        if (attacker != null) {
            knockback(0.4F, attacker.getX() - getX(), attacker.getZ() - getZ(), source, amount);
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * Always false in this stub, whereas Minecraft refuses damage to entities marked invulnerable,
     * among other checks.
     */
    protected boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    /**
     * Only sets the dying pose, whereas Minecraft's death also drops loot and credits the killer.
     */
    public void die(DamageSource source) {
        setPose(Pose.DYING);
    }

    /**
     * On the server, a fall longer than the safe_fall_distance attribute hurts by a point a block
     * beyond it, scaled by {@code multiplier} and the fall_damage_multiplier attribute.
     */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        double beyondSafe = fallDistance + 1.0E-6 - getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        int damage = Mth.floor(beyondSafe * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        return damage > 0 && level() instanceof ServerLevel serverLevel && hurtServer(serverLevel, source, damage);
    }

    public void kill(ServerLevel level) {
        hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    protected void onBelowWorld() {
        if (level() instanceof ServerLevel serverLevel) {
            hurtServer(serverLevel, serverLevel.damageSources().fellOutOfWorld(), 4.0F);
        }
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    /**
     * Durations are stored but never count down or expire here, unlike Minecraft's effect ticking.
     */
    public void addEffect(Holder<MobEffect> effect, int duration) {
        effects.put(effect, duration);
    }

    /**
     * Always 1 in this stub, whereas Minecraft reads the scale attribute.
     */
    public float getScale() {
        return 1.0F;
    }

    /** The head's own yaw, which may differ from the body's. */
    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public float maxUpStep() {
        return attributes.hasAttribute(Attributes.STEP_HEIGHT) ? (float) getAttributeValue(Attributes.STEP_HEIGHT) : 0.6F;
    }

    // ---- hands -----------------------------------------------------------------------------

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    /**
     * Only records the hand and restarts the tick count; unlike Minecraft, no use duration is set
     * and the use never finishes or stops.
     */
    public void startUsingItem(InteractionHand hand) {
        if (!getItemInHand(hand).isEmpty()) {
            usedHand = hand;
            useTicks = 0;
        }
    }

    /** The raised item that blocks, once it was held up for its raise delay. */
    public @Nullable ItemStack getItemBlockingWith() {
        if (usedHand == null) {
            return null;
        }
        ItemStack stack = getItemInHand(usedHand);
        BlocksAttacks blocksAttacks = stack.get(DataComponents.BLOCKS_ATTACKS);
        return blocksAttacks != null && useTicks >= blocksAttacks.blockDelaySeconds() * 20.0F ? stack : null;
    }

    /**
     * The damage a raised blocking item takes off a hit: by the angle between the head's look and
     * the way to where the hit came from, measured in the horizontal plane.
     */
    public float applyItemBlocking(ServerLevel level, DamageSource source, float damage) {
        ItemStack blocking = getItemBlockingWith();
        if (damage <= 0.0F || blocking == null) {
            return 0.0F;
        }
        BlocksAttacks blocksAttacks = blocking.get(DataComponents.BLOCKS_ATTACKS);
        double angle = Math.PI;
        Vec3 sourcePosition = source.getSourcePosition();
        if (sourcePosition != null) {
            Vec3 viewVector = calculateViewVector(0.0F, getYHeadRot());
            Vec3 vectorTo = sourcePosition.subtract(position());
            vectorTo = new Vec3(vectorTo.x, 0.0, vectorTo.z).normalize();
            angle = Math.acos(Mth.clamp(vectorTo.dot(viewVector), -1.0, 1.0));
        }
        return blocksAttacks.resolveBlockedDamage(damage, angle);
    }

    // ---- drops -----------------------------------------------------------------------------

    /** The dropped stack as an entity just below the eye, thrown forward or scattered. */
    public @Nullable ItemEntity createItemStackToDrop(ItemStack stack, boolean randomly, boolean thrownFromHand) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3F, getZ(), stack.copy(), 0.0, 0.0, 0.0);
        entity.setPickUpDelay(40);
        if (randomly) {
            float power = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * (float) (Math.PI * 2);
            entity.setDeltaMovement(-Mth.sin(angle) * power, 0.2F, Mth.cos(angle) * power);
        } else {
            float pitchSin = Mth.sin(getXRot() * Mth.DEG_TO_RAD);
            float pitchCos = Mth.cos(getXRot() * Mth.DEG_TO_RAD);
            float yawSin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
            float yawCos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
            float spreadAngle = random.nextFloat() * (float) (Math.PI * 2);
            float spread = 0.02F * random.nextFloat();
            entity.setDeltaMovement(-yawSin * pitchCos * 0.3F + Math.cos(spreadAngle) * spread,
                    -pitchSin * 0.3F + 0.1F + (random.nextFloat() - random.nextFloat()) * 0.1F,
                    yawCos * pitchCos * 0.3F + Math.sin(spreadAngle) * spread);
        }
        return entity;
    }

    // ---- sight -----------------------------------------------------------------------------

    public boolean hasLineOfSight(Entity target) {
        return hasLineOfSight(target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target.getEyeY());
    }

    /** Whether nothing solid lies between this entity's eye and the target's. */
    public boolean hasLineOfSight(Entity target, ClipContext.Block block, ClipContext.Fluid fluid, double eyeY) {
        if (target.level() != level()) {
            return false;
        }
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(target.getX(), eyeY, target.getZ());
        return to.distanceTo(from) <= 128.0
                && level().clip(new ClipContext(from, to, block, fluid, this)).getType() == HitResult.Type.MISS;
    }

    /** Whether {@code owner} looks at one of this entity's gaze heights within the cone. */
    public boolean isLookingAtMe(LivingEntity owner, double coneSize, boolean adjustForDistance,
                                 boolean seeThroughTransparentBlocks, double... gazeHeights) {
        // seeThroughTransparentBlocks is ignored and no line of sight is checked here, unlike
        // Minecraft, which also needs a clear sight line to the gaze height.
        Vec3 look = owner.getViewVector(1.0F).normalize();
        for (double gazeHeight : gazeHeights) {
            Vec3 dir = new Vec3(getX() - owner.getX(), gazeHeight - owner.getEyeY(), getZ() - owner.getZ());
            double distance = dir.length();
            dir = dir.normalize();
            double dot = look.dot(dir);
            if (dot > 1.0 - coneSize / (adjustForDistance ? distance : 1.0)) {
                return true;
            }
        }
        return false;
    }

    // ---- sleeping, riding and climbing -----------------------------------------------------

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public boolean startSleeping(BlockPos bedPos) {
        if (isPassenger()) {
            stopRiding();
        }
        sleepingPos = bedPos;
        setPose(Pose.SLEEPING);
        setPos(bedPos.getX() + 0.5, bedPos.getY() + 0.6875, bedPos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
        return true;
    }

    /**
     * Stands up at the top center of the bed block, without Minecraft's search for a free spot
     * around the bed.
     */
    public void stopSleeping() {
        BlockPos bed = sleepingPos;
        sleepingPos = null;
        setPose(Pose.STANDING);
        if (bed != null) {
            setPos(bed.getX() + 0.5, bed.getY() + 1.0, bed.getZ() + 0.5);
        }
    }

    /** Leaves the vehicle and, unless removed, steps off where the vehicle sets its passengers down. */
    @Override
    public void removeVehicle() {
        Entity vehicle = getVehicle();
        super.removeVehicle();
        if (vehicle != null && !isRemoved()) {
            Vec3 at = vehicle.getDismountLocationForPassenger(this);
            teleportTo(at.x, at.y, at.z);
        }
    }

    /**
     * Only ladders count here, whereas Minecraft checks the climbable block tag and open trapdoors
     * above ladders.
     */
    public boolean onClimbable() {
        return !isSpectator() && getInBlockState().getBlock() instanceof net.minecraft.world.level.block.LadderBlock;
    }

    // ---- ticking and travel ----------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        aiStep();
        double xd = getX() - xo;
        double zd = getZ() - zo;
        walkSpeed = (float) Math.sqrt(xd * xd + zd * zd);
        calculateEntityAnimation(false);
    }

    public void aiStep() {
        if (usedHand != null) {
            useTicks++;
        }
        if (noJumpDelay > 0) {
            noJumpDelay--;
        }
        if (jumping) {
            if (isInWater()) {
                jumpInFluid(FluidType.WATER);
            } else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
            if (isInWater() && isShiftKeyDown()) {
                goDownInWater();
            }
        }
        travel(new Vec3(xxa, yya, zza));
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected void jumpInFluid(FluidType type) {
        setDeltaMovement(getDeltaMovement().add(0.0, 0.04F * type.motionScale(), 0.0));
    }

    protected void goDownInWater() {
        sinkInFluid(FluidType.WATER);
    }

    protected void sinkInFluid(FluidType type) {
        setDeltaMovement(getDeltaMovement().add(0.0, -0.04F * type.motionScale(), 0.0));
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    protected float getJumpPower() {
        return attributesOr(Attributes.JUMP_STRENGTH, 0.42F);
    }

    private float attributesOr(Holder<Attribute> attribute, float fallback) {
        return getAttributes().hasAttribute(attribute) ? (float) getAttributeValue(attribute) : fallback;
    }

    @Override
    public double getGravity() {
        return isNoGravity() ? 0.0 : getAttributeValue(Attributes.GRAVITY);
    }

    /** The gravity of this tick: slow falling caps it while not rising. */
    protected double getEffectiveGravity() {
        boolean falling = getDeltaMovement().y <= 0.0;
        return falling && hasEffect(MobEffects.SLOW_FALLING) ? Math.min(getGravity(), 0.01) : getGravity();
    }

    public void jumpFromGround() {
        float jumpPower = getJumpPower();
        if (jumpPower > 1.0E-5F) {
            Vec3 movement = getDeltaMovement();
            setDeltaMovement(movement.x, Math.max(jumpPower, movement.y), movement.z);
            if (isSprinting()) {
                float angle = getYRot() * Mth.DEG_TO_RAD;
                addDeltaMovement(new Vec3(-Mth.sin(angle) * 0.2, 0.0, Mth.cos(angle) * 0.2));
            }
            needsSync = true;
        }
    }

    public void travel(Vec3 input) {
        if (isFallFlying()) {
            travelFallFlying(input);
        } else {
            travelInAir(input);
        }
    }

    /** Accelerates by the input, moves, then applies gravity and the air and ground drag. */
    protected void travelInAir(Vec3 input) {
        BlockPos below = getBlockPosBelowThatAffectsMyMovement();
        float blockFriction = onGround() ? level().getBlockState(below).getBlock().getFriction() : 1.0F;
        float friction = blockFriction * 0.91F;
        Vec3 movement = handleRelativeFrictionAndCalculateMovement(input, blockFriction);
        double movementY = movement.y - getEffectiveGravity();
        setDeltaMovement(movement.x * friction, movementY * 0.98F, movement.z * friction);
    }

    protected Vec3 handleRelativeFrictionAndCalculateMovement(Vec3 input, float friction) {
        moveRelative(getFrictionInfluencedSpeed(friction), input);
        move(MoverType.SELF, getDeltaMovement());
        return getDeltaMovement();
    }

    private float getFrictionInfluencedSpeed(float friction) {
        return onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : getFlyingSpeed();
    }

    protected float getFlyingSpeed() {
        return 0.02F;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    /**
     * Glides along the look, trading height for speed, then moves; flying into a wall hurts by the
     * glide speed it took off.
     */
    protected void travelFallFlying(Vec3 input) {
        Vec3 lastMovement = getDeltaMovement();
        double lastSpeed = lastMovement.horizontalDistance();
        Vec3 movement = updateFallFlyingMovement(lastMovement);
        setDeltaMovement(movement);
        move(MoverType.SELF, movement);
        checkFallDistanceAccumulation();
        if (horizontalCollision && level() instanceof ServerLevel serverLevel) {
            float damage = (float) ((lastSpeed - getDeltaMovement().horizontalDistance()) * 10.0 - 3.0);
            if (damage > 0.0F) {
                hurtServer(serverLevel, serverLevel.damageSources().flyIntoWall(), damage);
            }
        }
        if (onGround()) {
            setFallFlying(false);
        }
    }

    /**
     * One tick of glide: the pitch lifts part of gravity, a fall turns into forward speed and a
     * climb spends it, and the movement turns toward the look before drag.
     */
    protected Vec3 updateFallFlyingMovement(Vec3 movement) {
        Vec3 look = getLookAngle();
        float pitch = getXRot() * Mth.DEG_TO_RAD;
        double lookHorizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        double speed = movement.horizontalDistance();
        double lift = Mth.square(Math.cos(pitch));
        double y = movement.y + getEffectiveGravity() * (lift * 0.75 - 1.0);
        double x = movement.x;
        double z = movement.z;
        if (lookHorizontal > 0.0) {
            if (y < 0.0) {
                double gained = -y * 0.1 * lift;
                speed += gained;
                y += gained;
            }
            if (pitch < 0.0F) {
                double spent = speed * -Math.sin(pitch) * 0.04;
                speed -= spent;
                y += spent * 3.2;
            }
            x += (look.x / lookHorizontal * speed - x) * 0.1;
            z += (look.z / lookHorizontal * speed - z) * 0.1;
        }
        return new Vec3(x * 0.99F, y * 0.98F, z * 0.99F);
    }

    /** Advances the walk animation by the distance moved since the last tick. */
    public void calculateEntityAnimation(boolean considerY) {
        float distance = (float) Mth.length(getX() - xo, considerY ? getY() - yo : 0.0, getZ() - zo);
        walkAnimationDistance = Math.min(distance * 4.0F, 1.0F);
    }

    // ---- knockback -------------------------------------------------------------------------

    public void knockback(double power, double xd, double zd, DamageSource source, float damage) {
        knockback(power, xd, zd, source, damage, false);
    }

    /** Pushes this entity away from {@code (xd, zd)}: horizontally by {@code power}, and up if on ground. */
    public void knockback(double power, double xd, double zd, DamageSource source, float damage,
                          boolean blockedWithShield) {
        LivingKnockBackEvent event = CommonHooks.onLivingKnockBack(this, (float) power, xd, zd);
        if (event.isCanceled()) {
            return;
        }
        power = event.getStrength();
        xd = event.getRatioX();
        zd = event.getRatioZ();
        power *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (power <= 0.0) {
            return;
        }
        needsSync = true;
        while (xd * xd + zd * zd < 1.0E-5F) {
            xd = (random.nextDouble() - random.nextDouble()) * 0.01;
            zd = (random.nextDouble() - random.nextDouble()) * 0.01;
        }
        Vec3 movement = getDeltaMovement();
        Vec3 delta = new Vec3(xd, 0.0, zd).normalize().scale(power);
        setDeltaMovement(movement.x / 2.0 - delta.x, onGround() ? Math.min(0.4, movement.y / 2.0 + power) : movement.y,
                movement.z / 2.0 - delta.z);
    }
}
