package com.torsarex.gravityshift.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.physics.PlacementFacing;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Entity-based facing lookups. Under normal (downward) gravity vanilla's answer
 * is kept; otherwise the nearest-direction order is rotated into the
 * gravity-relative frame and the facing along an axis is computed from the
 * entity's view vector in that frame.
 */
@Mixin(Direction.class)
public abstract class DirectionMixin {

    @WrapMethod(method = "orderedByNearest")
    private static Direction[] gravityshift$orderedByNearestInWorld(Entity entity, Operation<Direction[]> original) {
        // The original is always called first, so other wrappers still run; its result is then
        // remapped instead of recomputed.
        Direction[] directions = original.call(entity);
        Direction gravity = GravityApi.getGravityDirection(entity);
        // Downward gravity returns the vanilla array unchanged, with no extra allocation.
        return gravity == Direction.DOWN ? directions : PlacementFacing.toWorld(directions, gravity);
    }

    @WrapMethod(method = "getFacingAxis")
    private static Direction gravityshift$facingAxisInWorld(Entity entity, Direction.Axis axis,
            Operation<Direction> original) {
        Direction gravity = GravityApi.getGravityDirection(entity);
        // Only the non-default branch skips the original call, so vanilla's exact result is kept
        // under downward gravity; the view vector is taken at partial tick 1.0, the current-tick
        // orientation.
        return gravity == Direction.DOWN
                ? original.call(entity, axis)
                : PlacementFacing.facingAlong(axis, entity.getViewVector(1.0F), gravity);
    }
}
