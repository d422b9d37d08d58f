package com.torsarex.gravityshift.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.physics.PlacementFacing;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The yaw returned by {@link UseOnContext#getRotation} is converted from the
 * player's local frame into the world frame via {@link PlacementFacing}.
 */
@Mixin(UseOnContext.class)
public abstract class UseOnContextMixin {

	@ModifyReturnValue(method = "getRotation", at = @At("RETURN"))
	private float gravityshift$yawInWorld(float localYaw) {
		Player player = ((UseOnContext) (Object) this).getPlayer();
		// Contexts without a player keep the vanilla yaw.
		if (player == null) {
			return localYaw;
		}

		Direction gravity = GravityApi.getGravityDirection(player);
		if (gravity == Direction.DOWN) {
			return localYaw;
		}

		// The world-axis view vector is passed along with the local yaw for the conversion.
		return PlacementFacing.yaw(localYaw, player.getViewVector(1.0F), gravity);
	}

}
