/*
 * Hooks two ServerPlayer routines, the movement statistics and the position reads inside the bed
 * reach check. Each hook reads the player's gravity from GravityApi and hands straight back to the
 * vanilla call when it is DOWN. No state is kept between calls, so every result comes from the
 * current gravity and bounding box.
 */
package com.torsarex.gravityshift.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Movement statistics are counted from the player-local deltas, except on the climbing branch,
 * which keeps the world deltas.
 *
 * Under a non-default gravity the bed reach check measures from the body box: its centre on x
 * and z and its bottom face on y.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    /**
     * Wraps the whole statistics method so only the deltas it receives change; the vanilla body
     * still runs exactly once per call, through original.call.
     */
    @WrapMethod(method = "checkMovementStatistics")
    private void gravityshift$statisticsInLocalFrame(double dx, double dy, double dz,
                                                     Operation<Void> original) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        Direction gravity = GravityApi.getGravityDirection(self);
        // Passing the world deltas on under DOWN loses nothing, since vecWorldToPlayer returns
        // them unchanged for DOWN.
        if (gravity == Direction.DOWN || gravityshift$takesClimbBranch(self)) {
            original.call(dx, dy, dz);
            return;
        }
        // Under WEST a world delta of (1, 0, 0) becomes (0, 1, 0) here, so moving along world +x
        // is counted as local upward movement.
        Vec3 local = RotationUtil.vecWorldToPlayer(dx, dy, dz, gravity);
        original.call(local.x, local.y, local.z);
    }

    /**
     * Under a rotated gravity the entity position lies on a side face of the body box (see
     * makeBoxFromDimensions), so the x read is replaced by the box centre.
     */
    @WrapOperation(method = "isReachableBedBlock", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;getX()D"))
    private double gravityshift$bedReachFromBodyX(ServerPlayer self, Operation<Double> original) {
        if (GravityApi.getGravityDirection(self) == Direction.DOWN) {
            return original.call(self);
        }
        // centre x of the body box
        AABB box = self.getBoundingBox();
        return (box.minX + box.maxX) / 2.0;
    }

    /**
     * Under WEST the position sits on the box's minX face at the centre of its y span, so the
     * vanilla getY would be half a width above the lowest point; minY is used instead.
     */
    @WrapOperation(method = "isReachableBedBlock", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;getY()D"))
    private double gravityshift$bedReachFromBodyY(ServerPlayer self, Operation<Double> original) {
        if (GravityApi.getGravityDirection(self) == Direction.DOWN) {
            return original.call(self);
        }
        // bottom face of the body box
        return self.getBoundingBox().minY;
    }

    @WrapOperation(method = "isReachableBedBlock", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;getZ()D"))
    private double gravityshift$bedReachFromBodyZ(ServerPlayer self, Operation<Double> original) {
        if (GravityApi.getGravityDirection(self) == Direction.DOWN) {
            return original.call(self);
        }
        AABB box = self.getBoundingBox();
        return (box.minZ + box.maxZ) / 2.0;
    }

    /**
     * Any of the three water conditions rules out the climbing case, so a player on a ladder while
     * in water still gets rotated deltas.
     */
    @Unique
    private static boolean gravityshift$takesClimbBranch(ServerPlayer player) {
        return !player.isSwimming() && !player.isEyeInFluid(FluidTags.WATER)
                && !player.isInWater() && player.onClimbable();
    }
}
