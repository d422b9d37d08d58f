package com.torsarex.gravityshift.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.GravityAttributes;
import com.torsarex.gravityshift.physics.DirectionalKnockback;
import com.torsarex.gravityshift.physics.DroppedItem;
import com.torsarex.gravityshift.physics.ElytraFlight;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.fluids.FluidType;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Walking, jumping, flight, knockback, swimming, item drops, item blocking and
 * gaze/line-of-sight targeting.
 *
 * Shared convention: {@code local} coordinates are the player frame (y = up for this
 * entity), {@code world} coordinates are the grid frame (minecraft y = up). The
 * {@code gravityDir == DOWN} early-outs leave vanilla behaviour untouched.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin extends Entity {

    protected LivingEntityMixin(EntityType<?> type, Level world) {
        super(type, world);
    }

    @Unique
    private LivingEntity gravityshift$self() {
        return (LivingEntity) (Object) this;
    }

    /**
     * Effective gravity with the slow-falling cap, where "falling" is measured along
     * the entity's local down axis instead of world down.
     */
    @Unique
    private double gravityshift$localEffectiveGravity(Direction gravityDir) {
        LivingEntity self = gravityshift$self();
        // A local y of exactly zero counts as descending, matching vanilla's "not rising" test, so
        // slow falling applies at the apex of a jump.
        boolean descending = RotationUtil.vecWorldToPlayer(self.getDeltaMovement(), gravityDir).y
                <= 0.0;
        return descending && self.hasEffect(MobEffects.SLOW_FALLING)
                ? Math.min(self.getGravity(), 0.01)
                : self.getGravity();
    }

    /** Rebuilds the bounding box whenever the gravity direction attribute changes. */
    @Inject(method = "onAttributeUpdated", at = @At("HEAD"))
    private void gravityshift$rebuildBoxOnGravityChange(Holder<Attribute> attribute,
                                                        CallbackInfo ci) {
        if (attribute.is(GravityAttributes.GRAVITY_DIRECTION)) {
            // The box is recomputed immediately so that collision uses the new orientation on the
            // same tick the attribute changes, not on the next move.
            setBoundingBox(makeBoundingBox());
        }
    }

    /**
     * Vanilla's jump sets the world y velocity; here the jump power is applied along
     * local +y and the result is rotated back to the world.
     */
    @WrapOperation(method = "jumpFromGround",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;setDeltaMovement(DDD)V"))
    private void gravityshift$jumpAlongLocalUp(LivingEntity self, double x, double y, double z,
                                               Operation<Void> original,
                                               @Local(name = "jumpPower") float jumpPower) {
        Direction gravityDir = GravityApi.getGravityDirection(self);
        if (gravityDir == Direction.DOWN) {
            original.call(self, x, y, z);
            return;
        }
        // The current velocity is brought into the local frame so its sideways parts survive the
        // jump unchanged; only local y is replaced.
        Vec3 local = RotationUtil.vecWorldToPlayer(self.getDeltaMovement(), gravityDir);
        // An existing upward local velocity larger than the jump power is kept.
        Vec3 world = RotationUtil.vecPlayerToWorld(local.x, Math.max(jumpPower, local.y),
                local.z, gravityDir);
        original.call(self, world.x, world.y, world.z);
    }

    /** The sprint-jump boost is computed in the local frame and rotated to the world. */
    @WrapOperation(method = "jumpFromGround",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;addDeltaMovement(Lnet/minecraft/world/phys/Vec3;)V"))
    private void gravityshift$sprintJumpBoostAlongLocalFacing(LivingEntity self, Vec3 addition,
                                                              Operation<Void> original) {
        Direction gravityDir = GravityApi.getGravityDirection(self);
        // The boost vanilla builds lies in the local x/z plane from the yaw, so it is rotated
        // rather than passed through in world space.
        original.call(self, gravityDir == Direction.DOWN
                ? addition
                : RotationUtil.vecPlayerToWorld(addition, gravityDir));
    }

    /**
     * Airborne acceleration and drag run in the local frame (x/z = movement, y = gravity
     * axis); the movement is read into the local frame here and the velocity written
     * back to the world in {@link #gravityshift$travelInAirWriteWorld}.
     */
    @ModifyVariable(method = "travelInAir", at = @At("STORE"), name = "movement")
    private Vec3 gravityshift$travelInAirLocalMovement(Vec3 movement) {
        Direction gravityDir = GravityApi.getGravityDirection(gravityshift$self());
        return gravityDir == Direction.DOWN ? movement : RotationUtil.vecWorldToPlayer(movement, gravityDir);
    }

    /**
     * Pairs with the movement read and the world write; all three must agree on the frame, or
     * gravity would be subtracted along the wrong axis.
     */
    @WrapOperation(method = "travelInAir",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getEffectiveGravity()D"))
    private double gravityshift$travelInAirLocalGravity(LivingEntity self, Operation<Double> original) {
        Direction gravityDir = GravityApi.getGravityDirection(self);
        // Vanilla decides slow falling from the world y velocity; use the local one.
        return gravityDir == Direction.DOWN ? original.call(self)
                : gravityshift$localEffectiveGravity(gravityDir);
    }

    @WrapOperation(method = "travelInAir",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;setDeltaMovement(DDD)V"))
    private void gravityshift$travelInAirWriteWorld(LivingEntity self, double x, double y, double z,
                                                    Operation<Void> original) {
        Direction gravityDir = GravityApi.getGravityDirection(self);
        if (gravityDir == Direction.DOWN) {
            original.call(self, x, y, z);
            return;
        }
        // The arguments are local velocity computed by vanilla's drag and gravity code, so they
        // are rotated exactly once, here, before storage.
        Vec3 world = RotationUtil.vecPlayerToWorld(x, y, z, gravityDir);
        original.call(self, world.x, world.y, world.z);
    }

    /**
     * Knockback in the target's gravity frame. The vanilla body is replaced, so the
     * NeoForge knockback event is fired here by hand and its cancel, strength and
     * ratio changes are honoured.
     */
    @WrapMethod(method = "knockback(DDDLnet/minecraft/world/damagesource/DamageSource;FZ)V")
    private void gravityshift$knockbackInTargetFrame(double power, double xDirection, double zDirection,
                                                     DamageSource attack, float causeDamage,
                                                     boolean blockedWithShield, Operation<Void> original) {
        LivingEntity target = gravityshift$self();
        Direction gravityDir = GravityApi.getGravityDirection(target);
        if (gravityDir == Direction.DOWN) {
            original.call(power, xDirection, zDirection, attack, causeDamage, blockedWithShield);
            return;
        }

        // The event fires only on the non-DOWN path; on DOWN the original body fires it, so it is
        // never fired twice.
        LivingKnockBackEvent event = CommonHooks.onLivingKnockBack(target, (float) power, xDirection,
                zDirection);
        if (event.isCanceled()) {
            return;
        }
        power = event.getStrength();
        Vec3 ratio = new Vec3(event.getRatioX(), 0, event.getRatioZ());
        // A direction changed by an event listener is used as given; otherwise the
        // direction toward the source is worked out in world space.
        boolean replaced = event.getRatioX() != event.getOriginalRatioX()
                || event.getRatioZ() != event.getOriginalRatioZ();
        Vec3 worldToward = replaced
                ? ratio
                : DirectionalKnockback.worldDirectionTowardSource(target, attack, xDirection, zDirection);
        // A resistance of 1 or more gives zero or negative power, and the early return then skips
        // any velocity change and the sync flag.
        power *= (1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (power <= 0.0) {
            return;
        }

        // Set only once the knockback is going to be applied, so cancelled or fully resisted hits
        // send no velocity update.
        target.needsSync = true;

        // The event's ratio is the fallback for a direction with no local horizontal part, and the
        // random source jitters one that is still zero.
        Vec3 localToward = DirectionalKnockback.localHorizontalDirection(
                worldToward, ratio, gravityDir, target.getRandom());
        target.setDeltaMovement(DirectionalKnockback.applyKnockback(
                target.getDeltaMovement(), localToward, power, target.onGround(), gravityDir));
    }

    /** The blocking angle check uses the vector to the attacker in the local frame. */
    @ModifyVariable(method = "applyItemBlocking",
            at = @At(value = "STORE", ordinal = 0), name = "vectorTo")
    private Vec3 gravityshift$blockingAngleInLocalFrame(Vec3 vectorFromInputToSelf) {
        Direction gravityDir = GravityApi.getGravityDirection(gravityshift$self());
        // Converting to the local frame makes the shield angle test compare against the entity's
        // own facing, which vanilla measures in its horizontal plane.
        return gravityDir == Direction.DOWN ? vectorFromInputToSelf
                : RotationUtil.vecWorldToPlayer(vectorFromInputToSelf, gravityDir);
    }

    /** The walk animation distance is measured from the movement in the local frame. */
    @ModifyVariable(method = "calculateEntityAnimation",
            at = @At("STORE"), name = "distance")
    private float gravityshift$localWalkDistance(float moveDist, @Local(argsOnly = true) boolean considerY) {
        LivingEntity self = gravityshift$self();
        Direction gravityDir = GravityApi.getGravityDirection(self);
        if (gravityDir == Direction.DOWN) {
            return moveDist;
        }
        // The displacement is recomputed from positions instead of transforming moveDist, since
        // moveDist has already lost the components needed for rotation.
        Vec3 local = RotationUtil.vecWorldToPlayer(self.getX() - self.xo, self.getY() - self.yo,
                self.getZ() - self.zo, gravityDir);
        // When considerY is false the local gravity axis is dropped, mirroring vanilla dropping
        // world y.
        return (float) Mth.length(local.x, considerY ? local.y : 0, local.z);
    }

    /**
     * {@code tick()} derives the walk speed from the horizontal displacement
     * ({@code xd}, {@code zd}); both are replaced by the local-frame displacement.
     */
    @ModifyVariable(method = "tick", at = @At("STORE"), name = "xd")
    private double gravityshift$localWalkDeltaX(double xd) {
        LivingEntity self = gravityshift$self();
        Direction gravityDir = GravityApi.getGravityDirection(self);
        if (gravityDir == Direction.DOWN) {
            return xd;
        }
        // Each of xd and zd recomputes the same rotated vector; both must use the same frame or
        // the walk speed mixes axes.
        return RotationUtil.vecWorldToPlayer(self.getX() - self.xo, self.getY() - self.yo,
                self.getZ() - self.zo, gravityDir).x;
    }

    @ModifyVariable(method = "tick", at = @At("STORE"), name = "zd")
    private double gravityshift$localWalkDeltaZ(double zd) {
        LivingEntity self = gravityshift$self();
        Direction gravityDir = GravityApi.getGravityDirection(self);
        if (gravityDir == Direction.DOWN) {
            return zd;
        }
        return RotationUtil.vecWorldToPlayer(self.getX() - self.xo, self.getY() - self.yo,
                self.getZ() - self.zo, gravityDir).z;
    }

    /** The fluid swim-up and sink impulses act along local up and down. */
    @WrapOperation(method = "aiStep",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;jumpInFluid(Lnet/neoforged/neoforge/fluids/FluidType;)V"))
    private void gravityshift$swimUpAlongLocalUp(LivingEntity self, FluidType type, Operation<Void> original) {
        Direction gravityDir = GravityApi.getGravityDirection(self);
        Vec3 before = self.getDeltaMovement();
        // The velocity is captured before the call so only the added impulse is rotated, leaving
        // the existing motion as it was.
        original.call(self, type);
        if (gravityDir != Direction.DOWN) {
            gravityshift$rotateImpulse(self, before, gravityDir);
        }
    }

    @WrapOperation(method = "goDownInWater",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;sinkInFluid(Lnet/neoforged/neoforge/fluids/FluidType;)V"))
    private void gravityshift$sinkAlongLocalDown(LivingEntity self, FluidType type, Operation<Void> original) {
        Direction gravityDir = GravityApi.getGravityDirection(self);
        Vec3 before = self.getDeltaMovement();
        original.call(self, type);
        if (gravityDir != Direction.DOWN) {
            gravityshift$rotateImpulse(self, before, gravityDir);
        }
    }

    /** Replaces the impulse the operation just added with its rotation into the world frame. */
    @Unique
    private static void gravityshift$rotateImpulse(LivingEntity self, Vec3 before, Direction gravityDir) {
        Vec3 impulse = self.getDeltaMovement().subtract(before);
        // Example: before (0.2, 0, 0), after (0.2, 0.04, 0) gives an impulse of (0, 0.04, 0),
        // which is rotated onto the local up axis and added back to the 0.2 x motion.
        self.setDeltaMovement(before.add(RotationUtil.vecPlayerToWorld(impulse, gravityDir)));
    }

    /** Elytra glide movement is computed in the local frame. */
    @WrapMethod(method = "updateFallFlyingMovement")
    private Vec3 gravityshift$glideInLocalFrame(Vec3 movementVector, Operation<Vec3> original) {
        LivingEntity self = gravityshift$self();
        Direction gravityDir = GravityApi.getGravityDirection(self);
        if (gravityDir == Direction.DOWN) {
            return original.call(movementVector);
        }
        // Pitch is converted to radians here because the helper takes the angle in radians, as
        // vanilla's glide code does.
        return ElytraFlight.updateMovement(movementVector, self.getLookAngle(),
                self.getXRot() * ((float) Math.PI / 180F), gravityshift$localEffectiveGravity(gravityDir), gravityDir);
    }

    /** Glide speed uses the horizontal distance in the local frame. */
    @WrapOperation(method = "travelFallFlying",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/phys/Vec3;horizontalDistance()D"))
    private double gravityshift$localGlideSpeed(Vec3 movement, Operation<Double> original) {
        Direction gravityDir = GravityApi.getGravityDirection(gravityshift$self());
        // Glide speed must ignore motion along the gravity axis, which world horizontalDistance
        // would wrongly include.
        return gravityDir == Direction.DOWN ? original.call(movement)
                : ElytraFlight.horizontalDistance(movement, gravityDir);
    }

    /**
     * Dropped items start from the real eye and their throw velocity is rotated from
     * the local frame to the world. No entity → pass through.
     */
    @ModifyReturnValue(method = "createItemStackToDrop",
            at = @At("RETURN"))
    private @Nullable ItemEntity gravityshift$dropFromRealEye(@Nullable ItemEntity drop) {
        LivingEntity self = gravityshift$self();
        Direction gravityDir = GravityApi.getGravityDirection(self);
        if (drop != null && gravityDir != Direction.DOWN) {
            // Applied only when vanilla produced an entity; a null drop is returned untouched.
            drop.setPos(DroppedItem.startPoint(self, gravityDir));
            drop.setDeltaMovement(RotationUtil.vecPlayerToWorld(drop.getDeltaMovement(), gravityDir));
        }
        return drop;
    }

    /** The line-of-sight trace starts at this entity's real eye. */
    @ModifyVariable(method = "hasLineOfSight(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/ClipContext$Block;Lnet/minecraft/world/level/ClipContext$Fluid;D)Z",
            at = @At("STORE"), name = "from")
    private Vec3 gravityshift$lineOfSightFromRealEye(Vec3 fromPos) {
        LivingEntity self = gravityshift$self();
        // Under non-DOWN gravity the eye is not straight above the feet, so vanilla's eye-height
        // offset would start the trace from the wrong point.
        return GravityApi.getGravityDirection(self) != Direction.DOWN
                ? self.getEyePosition() : fromPos;
    }

    /**
     * {@code isLookingAtMe}: the direction to the gaze point starts from the looking
     * entity's real eye.
     */
    @ModifyVariable(method = "isLookingAtMe",
            at = @At(value = "STORE", ordinal = 0), name = "dir")
    private Vec3 gravityshift$gazeFromRealEye(Vec3 dir,
                                              @Local(argsOnly = true) LivingEntity owner,
                                              @Local(name = "gazeHeight") double gazeHeight) {
        if (GravityApi.getGravityDirection(owner) == Direction.DOWN) {
            return dir;
        }
        // gazeHeight is still vanilla's world-y target height; only the start point is moved to
        // the looker's real eye.
        return new Vec3(this.getX(), gazeHeight, this.getZ()).subtract(owner.getEyePosition());
    }

    /** The trace target is the real eye (see {@link #gravityshift$lineOfSightFromRealEye}). */
    @ModifyVariable(method = "hasLineOfSight(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/ClipContext$Block;Lnet/minecraft/world/level/ClipContext$Fluid;D)Z",
            at = @At("STORE"), name = "to")
    private Vec3 gravityshift$lineOfSightToRealEye(Vec3 toPos, @Local(argsOnly = true) Entity target) {
        // Gravity is read from the target, not from this entity, because the end point belongs to
        // the target.
        return GravityApi.getGravityDirection(target) != Direction.DOWN
                ? target.getEyePosition() : toPos;
    }
}
