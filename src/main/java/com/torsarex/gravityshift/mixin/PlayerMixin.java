/*
 * Wraps several Player methods so that, when GravityApi reports a gravity direction other than
 * DOWN, vectors and boxes move into the player's local frame through RotationUtil. The vanilla
 * step then runs on local values, and the result is turned back into world axes. Every handler
 * first checks for DOWN and otherwise passes the vanilla call through unchanged. The sneak
 * edge-hold is rebuilt fully here on two private probes. Travel, pose fitting and the attack
 * extras only swap the arguments or result of single calls inside vanilla code. No state is kept
 * between calls, and each handler reads the gravity direction again.
 */
package com.torsarex.gravityshift.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.physics.DirectionalKnockback;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Brings parts of {@link Player} into the local gravity frame: travel's
 * vertical velocity, sneak edge-hold, the pose fit test, and attack
 * knockback/slowdown.
 */
@Mixin(Player.class)
public abstract class PlayerMixin {

	/**
	 * Read only by the edge-hold, so that flying players skip it as in vanilla.
	 */
	@Shadow
	@Final
	private Abilities abilities;

	/**
	 * Vanilla's sneak-on-ground test, reused unchanged as one of the edge-hold's preconditions.
	 */
	@Shadow
	protected abstract boolean isStayingOnGroundSurface();

	/**
	 * The cast is valid because this mixin is applied only to Player.
	 */
	@Unique
	private Player gravityshift$self() {
		return (Player) (Object) this;
	}

	// --- travel() -----------------------------------------------------------

	/**
	 * Remembers the vertical velocity measured along local up instead of
	 * world y.
	 */
	@ModifyVariable(method = "travel", at = @At("STORE"), name = "originalMovementY")
	private double gravityshift$rememberLocalVerticalVelocity(double originalMovementY) {
		Player player = gravityshift$self();
		Direction gravity = GravityApi.getGravityDirection(player);
		// Under DOWN gravity local y and world y coincide, so the stored vanilla value is already
		// right.
		if (gravity == Direction.DOWN) {
			return originalMovementY;
		}
		// Recomputed from the current delta movement rather than from the stored value, giving its
		// component along local up.
		return RotationUtil.vecWorldToPlayer(player.getDeltaMovement(), gravity).y;
	}

	/**
	 * travel()'s change of the vertical velocity component is applied to the
	 * local vertical axis and the result is returned in world axes.
	 */
	@WrapOperation(method = "travel", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/phys/Vec3;with(Lnet/minecraft/core/Direction$Axis;D)Lnet/minecraft/world/phys/Vec3;"))
	private Vec3 gravityshift$dampLocalVerticalVelocity(Vec3 velocity, Direction.Axis axis, double value,
			Operation<Vec3> original) {
		Direction gravity = GravityApi.getGravityDirection(gravityshift$self());
		// Only writes to the Y axis are redirected; writes to other axes keep their world meaning.
		if (gravity == Direction.DOWN || axis != Direction.Axis.Y) {
			return original.call(velocity, axis, value);
		}
		// Replacing y in the local vector and rotating back can change every world component, not
		// just world y.
		Vec3 local = original.call(RotationUtil.vecWorldToPlayer(velocity, gravity), axis, value);
		return RotationUtil.vecPlayerToWorld(local, gravity);
	}

	// --- maybeBackOffFromEdge(): sneak edge-hold ---------------------------

	/**
	 * The edge-hold runs entirely in the local frame: the movement and the
	 * fall probes go through {@link RotationUtil}, and the result is
	 * re-expressed in world axes.
	 */
	@WrapMethod(method = "maybeBackOffFromEdge")
	private Vec3 gravityshift$backOffFromLocalEdge(Vec3 delta, MoverType moverType, Operation<Vec3> original) {
		Player self = gravityshift$self();
		Direction gravity = GravityApi.getGravityDirection(self);
		if (gravity == Direction.DOWN) {
			return original.call(delta, moverType);
		}

		// All later checks and stepping use this local copy; delta itself is returned untouched on
		// early exit.
		Vec3 local = RotationUtil.vecWorldToPlayer(delta, gravity);
		// The step height doubles as the depth of the downward ground probes.
		float maxDownStep = self.maxUpStep();
		// Any of these conditions leaves the move as is: flying, moving up locally, a mover type
		// other than SELF or PLAYER, not sneaking on ground, or no ground within step height.
		if (abilities.flying || local.y > 0.0
				|| (moverType != MoverType.SELF && moverType != MoverType.PLAYER)
				|| !isStayingOnGroundSurface()
				|| !gravityshift$isAboveGround(self, gravity, maxDownStep)) {
			return delta;
		}

		double deltaX = local.x;
		double deltaZ = local.z;
		// Each axis shrinks toward zero in 0.05 steps while the probe finds nothing underneath.
		// For example, deltaX 0.12 becomes 0.07, then 0.02, then 0, unless the probe meets support
		// earlier.
		double step = 0.05;
		double stepX = Math.signum(deltaX) * step;
		double stepZ = Math.signum(deltaZ) * step;

		while (deltaX != 0.0 && gravityshift$canFallAtLeast(self, gravity, deltaX, 0.0, maxDownStep)) {
			if (Math.abs(deltaX) <= step) {
				deltaX = 0.0;
				break;
			}

			deltaX -= stepX;
		}

		while (deltaZ != 0.0 && gravityshift$canFallAtLeast(self, gravity, 0.0, deltaZ, maxDownStep)) {
			if (Math.abs(deltaZ) <= step) {
				deltaZ = 0.0;
				break;
			}

			deltaZ -= stepZ;
		}

		// The diagonal pass catches corners where each axis alone keeps support but the combined
		// move would leave it; both axes shrink together until support is found or either reaches
		// zero.
		while (deltaX != 0.0 && deltaZ != 0.0 && gravityshift$canFallAtLeast(self, gravity, deltaX, deltaZ, maxDownStep)) {
			if (Math.abs(deltaX) <= step) {
				deltaX = 0.0;
			} else {
				deltaX -= stepX;
			}

			if (Math.abs(deltaZ) <= step) {
				deltaZ = 0.0;
			} else {
				deltaZ -= stepZ;
			}
		}

		// The local vertical part passes through unchanged; only the horizontal components are
		// trimmed.
		return RotationUtil.vecPlayerToWorld(deltaX, local.y, deltaZ, gravity);
	}

	@Unique
	private boolean gravityshift$isAboveGround(Player self, Direction gravity, float maxDownStep) {
		// Counts as above ground if on ground, or if fallen less than the step height with ground
		// within the rest. For example, step 0.6 and fallDistance 0.2 probe 0.4 below the feet.
		return self.onGround()
				|| (self.fallDistance < maxDownStep
					&& !gravityshift$canFallAtLeast(self, gravity, 0.0, 0.0, maxDownStep - self.fallDistance));
	}

	/** Body-column probe one horizontal step away, {@code minHeight} below local feet, rotated to world for {@code noCollision}. */
	@Unique
	private boolean gravityshift$canFallAtLeast(Player self, Direction gravity, double deltaX, double deltaZ, double minHeight) {
		// Converting to local axes makes minY the local feet level for any gravity direction.
		AABB box = RotationUtil.boxWorldToPlayer(self.getBoundingBox(), gravity);
		// The box is inset by 1.0E-7 on the horizontal sides so blocks only touching it are not
		// hit. It is shifted by the trial offset and runs from minHeight below the feet up to the
		// feet.
		AABB localProbe = new AABB(box.minX + 1.0E-7 + deltaX, box.minY - minHeight - 1.0E-7, box.minZ + 1.0E-7 + deltaZ,
				box.maxX - 1.0E-7 + deltaX, box.minY, box.maxZ - 1.0E-7 + deltaZ);
		// A true result means nothing to stand on in that column, so the player could fall there.
		return self.level().noCollision(self, RotationUtil.boxPlayerToWorld(localProbe, gravity));
	}

	// --- canPlayerFitWithinBlocksAndEntitiesWhen: pose fit -----------------

	/**
	 * The fit test for a requested pose builds its box from the current
	 * position; under gravity the box is built along local up instead of
	 * world up.
	 */
	@WrapOperation(method = "canPlayerFitWithinBlocksAndEntitiesWhen",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/world/entity/EntityDimensions;makeBoundingBox(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/AABB;"))
	private AABB gravityshift$poseFitBoxAlongLocalUp(EntityDimensions dimensions, Vec3 position,
			Operation<AABB> original) {
		// The vanilla box grows from position along world up; the replacement grows it along the
		// side opposite gravity.
		Direction gravity = GravityApi.getGravityDirection(gravityshift$self());
		if (gravity == Direction.DOWN) {
			return original.call(dimensions, position);
		}
		return RotationUtil.makeBoxFromDimensions(dimensions, gravity, position);
	}

	// --- causeExtraKnockback(): Sprint and Knockback attack extras ---------

	/**
	 * Sprint-attack and Knockback-enchantment extras push the target away and
	 * slow the attacker; the knockback direction comes from
	 * {@link DirectionalKnockback}, while the push and the slowdown are
	 * computed in the local frame.
	 */
	@WrapOperation(method = "causeExtraKnockback",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;knockback(DDDLnet/minecraft/world/damagesource/DamageSource;FZ)V"))
	private void gravityshift$extraKnockbackFromLocalYaw(LivingEntity target, double power, double xd, double zd,
			DamageSource source, float damage, boolean comesFromEffect, Operation<Void> original) {
		Player self = gravityshift$self();
		Direction gravity = GravityApi.getGravityDirection(self);
		if (gravity == Direction.DOWN) {
			original.call(target, power, xd, zd, source, damage, comesFromEffect);
			return;
		}

		// Vanilla's xd and zd are ignored. The horizontal direction comes from
		// DirectionalKnockback in world axes, and only its x and z are passed on.
		Vec3 world = DirectionalKnockback.attackerTowardSourceHorizontal(self, target);
		original.call(target, power, world.x, world.z, source, damage, comesFromEffect);
	}

	@WrapOperation(method = "causeExtraKnockback",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;push(DDD)V"))
	private void gravityshift$pushAlongLocalFacing(Entity target, double x, double y, double z, Operation<Void> original) {
		Direction gravity = GravityApi.getGravityDirection(gravityshift$self());
		if (gravity == Direction.DOWN) {
			original.call(target, x, y, z);
			return;
		}

		// The vanilla x and z are taken as local horizontal components and rotated. The vanilla y
		// is added to world y as given.
		Vec3 world = RotationUtil.vecPlayerToWorld(x, 0.0, z, gravity);
		original.call(target, world.x, world.y + y, world.z);
	}

	@WrapOperation(method = "causeExtraKnockback",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;multiply(DDD)Lnet/minecraft/world/phys/Vec3;"))
	private Vec3 gravityshift$attackSlowdownInLocalFrame(Vec3 velocity, double xScale, double yScale, double zScale, Operation<Vec3> original) {
		Direction gravity = GravityApi.getGravityDirection(gravityshift$self());
		if (gravity == Direction.DOWN) {
			return original.call(velocity, xScale, yScale, zScale);
		}
		// Scales apply per local axis, so the horizontal slowdown acts in the plane across
		// gravity.
		return RotationUtil.vecPlayerToWorld(original.call(RotationUtil.vecWorldToPlayer(velocity, gravity), xScale, yScale, zScale), gravity);
	}

	// --- doSweepAttack(): Sweeping Edge knockback --------------------------

	@WrapOperation(method = "doSweepAttack(Lnet/minecraft/world/entity/Entity;FLnet/minecraft/world/damagesource/DamageSource;FLnet/minecraft/world/phys/AABB;)V",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;knockback(DDDLnet/minecraft/world/damagesource/DamageSource;F)V"))
	private void gravityshift$sweepKnockbackFromLocalYaw(LivingEntity target, double power, double xd, double zd,
			DamageSource source, float damage, Operation<Void> original) {
		Player self = gravityshift$self();
		Direction gravity = GravityApi.getGravityDirection(self);
		if (gravity == Direction.DOWN) {
			original.call(target, power, xd, zd, source, damage);
			return;
		}

		// Same replacement as the extra-knockback handler: Sweeping Edge knockback also takes its
		// direction from DirectionalKnockback.
		Vec3 world = DirectionalKnockback.attackerTowardSourceHorizontal(self, target);
		original.call(target, power, world.x, world.z, source, damage);
	}

}
