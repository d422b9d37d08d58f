package com.torsarex.gravityshift.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.physics.ProjectileLaunch;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes {@code shootFromRotation} local to the shooter's gravity: the spawn
 * point comes from {@link ProjectileLaunch}, the launch direction is rotated
 * from the local frame into world axes, and the shooter's velocity is
 * inherited along local axes.
 */
@Mixin(Projectile.class)
public abstract class ProjectileMixin {

	/**
	 * Moves the projectile to the shooter's launch point before the shot is
	 * computed.
	 */
	@Inject(method = "shootFromRotation", at = @At("HEAD"))
	private void gravityshift$launchFromRealEye(Entity source, float xRot, float yRot, float yOffset, float pow,
			float uncertainty, CallbackInfo ci) {
		Direction gravity = GravityApi.getGravityDirection(source);
		// This runs at HEAD, so everything later in shootFromRotation starts from the launch
		// point. With gravity DOWN, vanilla's spawn position is kept.
		if (gravity != Direction.DOWN) {
			((Projectile) (Object) this).setPos(ProjectileLaunch.launchPoint(source, gravity));
		}
	}

	/**
	 * The shot direction built from the rotation is treated as local and
	 * rotated into world axes.
	 */
	@WrapOperation(method = "shootFromRotation",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/projectile/Projectile;shoot(DDDFF)V"))
	private void gravityshift$shootAlongWorldLook(Projectile projectile, double xd, double yd, double zd,
			float pow, float uncertainty, Operation<Void> original, @Local(argsOnly = true) Entity source) {
		Direction gravity = GravityApi.getGravityDirection(source);
		if (gravity == Direction.DOWN) {
			original.call(projectile, xd, yd, zd, pow, uncertainty);
			return;
		}

		// Vanilla builds xd, yd, zd from the rotation, which is local under gravity. Rotating them
		// makes the shot follow where the shooter actually looks.
		Vec3 world = RotationUtil.vecPlayerToWorld(xd, yd, zd, gravity);
		original.call(projectile, world.x, world.y, world.z, pow, uncertainty);
	}

	/**
	 * The shooter's velocity is inherited along local axes, with the local
	 * vertical part zeroed when the shooter is on the ground.
	 */
	@WrapOperation(method = "shootFromRotation",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;add(DDD)Lnet/minecraft/world/phys/Vec3;"))
	private Vec3 gravityshift$inheritShooterVelocity(Vec3 velocity, double x, double y, double z,
			Operation<Vec3> original, @Local(argsOnly = true) Entity source,
			@Local(name = "sourceMovement") Vec3 sourceMovement) {
		Direction gravity = GravityApi.getGravityDirection(source);
		if (gravity == Direction.DOWN) {
			return original.call(velocity, x, y, z);
		}

		// The shooter's movement is taken in local axes so that its vertical part can be split
		// off.
		Vec3 local = RotationUtil.vecWorldToPlayer(sourceMovement, gravity);
		// A grounded shooter contributes no local vertical velocity, just as vanilla drops world y
		// for a grounded shooter.
		Vec3 inherited = RotationUtil.vecPlayerToWorld(
				local.x,
				source.onGround() ? 0.0 : local.y,
				local.z,
				gravity
		);
		return original.call(velocity, inherited.x, inherited.y, inherited.z);
	}

}
