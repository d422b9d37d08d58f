/*
 * Rewrites locals in handlePlayerPositionChange and the probe in noBlocksAround so that
 * server-side movement checks measure along the player's gravity frame. Each handler reads the
 * gravity direction of the listener's player or of the entity argument. For DOWN it returns the
 * vanilla value. Otherwise it rebuilds the value from world-axis distances through RotationUtil.
 * The handlers depend on the named locals (xDist, yDist, zDist, targetX and so on) already holding
 * their values when the targeted store runs.
 */
package com.torsarex.gravityshift.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The server's movement checks measure in world axes. Under gravity the
 * incoming move is measured along local axes instead:
 *
 * <ul>
 *   <li>{@code movedUpwards} tests local y instead of world y;</li>
 *   <li>{@code oyDist} is the local vertical distance;</li>
 *   <li>{@code movedDist} (the wrong-move residual) spans the local
 *       horizontal plane;</li>
 *   <li>{@code noBlocksAround}'s probe expands along the local axes.</li>
 * </ul>
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {

	/**
	 * The connection's player, whose gravity decides every handler's branch except the
	 * noBlocksAround probe.
	 */
	@Shadow
	public ServerPlayer player;

	@ModifyVariable(method = "handlePlayerPositionChange", at = @At("STORE"), name = "movedUpwards")
	private boolean gravityshift$movedAgainstGravity(boolean movedUpwards,
			@Local(name = "xDist") double xDist, @Local(name = "yDist") double yDist,
			@Local(name = "zDist") double zDist) {
		Direction gravity = GravityApi.getGravityDirection(player);
		if (gravity == Direction.DOWN) {
			return movedUpwards;
		}

		// True exactly when the move has a positive component along local up.
		return RotationUtil.vecWorldToPlayer(xDist, yDist, zDist, gravity).y > 0.0;
	}

	@ModifyVariable(method = "handlePlayerPositionChange", at = @At("STORE"), name = "oyDist")
	private double gravityshift$fallSpeedAlongGravity(double oyDist,
			@Local(name = "xDist") double xDist, @Local(name = "zDist") double zDist) {
		Direction gravity = GravityApi.getGravityDirection(player);
		if (gravity == Direction.DOWN) {
			return oyDist;
		}

		// The stored oyDist is used as the world y input, and xDist and zDist supply the
		// horizontal ones; only the local vertical component is kept.
		return RotationUtil.vecWorldToPlayer(xDist, oyDist, zDist, gravity).y;
	}

	/**
	 * ordinal = 1 selects the second store of movedDist, the residual between the target and the
	 * position reached.
	 */
	@ModifyVariable(method = "handlePlayerPositionChange", at = @At(value = "STORE", ordinal = 1), name = "movedDist")
	private double gravityshift$wrongMoveResidualAcrossGravity(double movedDist,
			@Local(name = "targetX") double targetX, @Local(name = "targetY") double targetY,
			@Local(name = "targetZ") double targetZ) {
		Direction gravity = GravityApi.getGravityDirection(player);
		if (gravity == Direction.DOWN) {
			return movedDist;
		}

		Vec3 residual = RotationUtil.vecWorldToPlayer(
				targetX - player.getX(),
				targetY - player.getY(),
				targetZ - player.getZ(),
				gravity
		);
		// Squared residual in the local horizontal plane, with the local vertical part left out.
		// For example, a local residual (0.3, 5, 0.4) gives 0.09 + 0.16 = 0.25.
		return residual.x * residual.x + residual.z * residual.z;
	}

	@WrapOperation(method = "noBlocksAround",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/AABB;expandTowards(DDD)Lnet/minecraft/world/phys/AABB;"))
	private AABB gravityshift$probeAlongGravity(AABB box, double x, double y, double z, Operation<AABB> original,
			@Local(argsOnly = true) Entity entity) {
		Direction gravity = GravityApi.getGravityDirection(entity);
		if (gravity == Direction.DOWN) {
			return original.call(box, x, y, z);
		}

		// The expansion vector is treated as local and rotated, so a probe reaching below the feet
		// reaches along gravity.
		Vec3 alongGravity = RotationUtil.vecPlayerToWorld(x, y, z, gravity);
		return original.call(box, alongGravity.x, alongGravity.y, alongGravity.z);
	}

}
