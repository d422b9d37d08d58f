package com.torsarex.gravityshift.mixin;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <b>Fishing casts from the real eye.</b>
 *
 * Vanilla places the freshly-spawned hook relative to the player's eye as if gravity
 * pointed down. We move that offset into the player's gravity frame around the real
 * eye, rotate the launch velocity from the gravity frame to the world, and re-derive
 * the hook's view rotations from that velocity.
 */
@Mixin(FishingHook.class)
public abstract class FishingHookMixin {

    /**
     * Runs at RETURN so the vanilla constructor has already placed the hook and set its launch
     * velocity; both are read back and rewritten here.
     */
    @Inject(method = "<init>(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/level/Level;II)V",
            at = @At("RETURN"))
    private void gravityshift$castFromRealEye(Player owner, Level world, int luckBonus, int waitTimeReduction,
            CallbackInfo ci) {
        Direction gravity = GravityApi.getGravityDirection(owner);
        if (gravity == Direction.DOWN) {
            return;
        }

        FishingHook hook = (FishingHook) (Object) this;
        // The offset is taken from the world eye height above the feet, which is where vanilla
        // measured it, so it is still in the gravity frame and must be rotated before use.
        Vec3 fromEyeToHook = hook.position().subtract(owner.getX(), owner.getEyeY(), owner.getZ());
        Vec3 pos = owner.getEyePosition()
                .add(RotationUtil.vecPlayerToWorld(fromEyeToHook, gravity));

        Vec3 deltaMovement = RotationUtil.vecPlayerToWorld(hook.getDeltaMovement(), gravity);
        hook.setDeltaMovement(deltaMovement);

        // Yaw and pitch are recomputed from the rotated velocity, because the angles vanilla set
        // describe the unrotated launch direction.
        float yaw = (float) (Mth.atan2(deltaMovement.x, deltaMovement.z) * 180.0F / (float) Math.PI);
        float pitch = (float) (Mth.atan2(deltaMovement.y, deltaMovement.horizontalDistance()) * 180.0F / (float) Math.PI);
        // snapTo also resets the previous position, so the hook does not render a one-tick streak
        // from the vanilla spawn point.
        hook.snapTo(pos.x, pos.y, pos.z, yaw, pitch);
    }
}
