/*
 * Makes an Entity behave as if "down" were the direction returned by GravityApi instead of world
 * down. For gravity DOWN almost every hook passes straight through to the vanilla code, and the
 * above-world check acts only for UP. For other directions the hooks change block lookup from the
 * position, the bounding box, view and eye vectors, the suffocation slab, supporting-block and
 * on-position lookup, collision with step-up, the collision and ground flags in move, speed
 * multipliers, input rotation, fall checks and facing. The usual pattern turns a world vector into
 * the local frame with RotationUtil.vecWorldToPlayer, runs vanilla or LocalCollision logic there,
 * and turns the result back with vecPlayerToWorld. checkSupportingBlock writes onGroundNoBlocks
 * and mainSupportingBlockPos, and getOnPos later reads mainSupportingBlockPos.
 */
package com.torsarex.gravityshift.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.physics.LocalCollision;
import com.torsarex.gravityshift.physics.PlacementFacing;
import com.torsarex.gravityshift.util.RotationUtil;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityMixin {

    /**
     * Shadowed vanilla flag. The local-frame checkSupportingBlock sets it to whether the last
     * on-ground search found no block, and reads it to decide whether to search again.
     */
    @Shadow
    private boolean onGroundNoBlocks;

    /**
     * Vanilla helper collecting the {@link VoxelShape}s that {@code aabb} could collide with,
     * together with the given entity colliders.
     */
    @Shadow
    private static List<VoxelShape> collectCollidersIgnoringWorldBorder(@Nullable Entity entity, Level level, List<VoxelShape> result, AABB aabb) {
        // Never runs: Mixin binds this shadow to the target's own method, so the body only gives
        // the declaration a body.
        throw new AssertionError();
    }

    /**
     * Vanilla handler for an entity that has left the world; reused here for the
     * above-world case.
     */
    @Shadow
    protected abstract void onBelowWorld();

    @Unique
    private Entity gravityshift$self() {
        // The cast goes through Object because Java does not know this class is merged into
        // Entity; at runtime this object is the Entity.
        return (Entity) (Object) this;
    }

    @Unique
    private Direction gravityshift$gravity() {
        // Looked up on every call with no caching, so a gravity change takes effect at the next
        // hook that runs.
        return GravityApi.getGravityDirection(this.gravityshift$self());
    }

    /**
     * Shifts a coordinate slightly along the entity's local up axis so that the block position
     * is resolved on the side the entity stands on. Unchanged for vanilla gravity.
     */
    @Unique
    private double gravityshift$nudgedAlongLocalUp(double coordinate, Direction.Axis axis) {
        // Gravity DOWN returns the coordinate untouched, so vanilla block-position flooring stays
        // exact.
        Direction gravity = this.gravityshift$gravity();
        // Adds 0.0001 times the up vector's component on this axis. For example, if that component
        // is -1 and the coordinate is 5.0, the floor becomes floor(4.9999) = 4 instead of 5, so a
        // position lying exactly on a block face resolves to the cell on the entity's side.
        return gravity == Direction.DOWN ? coordinate : coordinate + 0.0001 * RotationUtil.upVector(gravity).get(axis);
    }

    /**
     * Nudges the X, Y and Z coordinates floored in {@code setPosRaw} (ordinals 0, 1, 2).
     */
    @WrapOperation(
        method = "setPosRaw",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/util/Mth;floor(D)I",
            ordinal = 0
        )
    )
    private int gravityshift$blockXAlongLocalUp(double x, Operation<Integer> original) {
        // Only the input to vanilla's floor is shifted, by at most 0.0001, so vanilla still does
        // the rounding.
        return original.call(this.gravityshift$nudgedAlongLocalUp(x, Direction.Axis.X));
    }

    @WrapOperation(
        method = "setPosRaw",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/util/Mth;floor(D)I",
            ordinal = 1
        )
    )
    private int gravityshift$blockYAlongLocalUp(double y, Operation<Integer> original) {
        return original.call(this.gravityshift$nudgedAlongLocalUp(y, Direction.Axis.Y));
    }

    @WrapOperation(
        method = "setPosRaw",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/util/Mth;floor(D)I",
            ordinal = 2
        )
    )
    private int gravityshift$blockZAlongLocalUp(double z, Operation<Integer> original) {
        return original.call(this.gravityshift$nudgedAlongLocalUp(z, Direction.Axis.Z));
    }

    @WrapOperation(
        method = "makeBoundingBox(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/AABB;",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/EntityDimensions;makeBoundingBox(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/AABB;"
        )
    )
    private AABB gravityshift$makeDirectionalBoundingBox(EntityDimensions dimensions, Vec3 position, Operation<AABB> original) {
        // For gravity other than DOWN, RotationUtil builds the box from the dimensions and the
        // gravity direction, replacing vanilla's Y-up box around the position.
        Direction gravity = this.gravityshift$gravity();
        return gravity == Direction.DOWN
            ? original.call(dimensions, position)
            : RotationUtil.makeBoxFromDimensions(dimensions, gravity, position);
    }

    /**
     * Rotates the view-related vectors from the entity's local frame into the world frame.
     */
    @ModifyReturnValue(
        method = {
            "getViewVector(F)Lnet/minecraft/world/phys/Vec3;",
            "getUpVector(F)Lnet/minecraft/world/phys/Vec3;",
            "getLookAngle()Lnet/minecraft/world/phys/Vec3;",
            "getHeadLookAngle()Lnet/minecraft/world/phys/Vec3;",
            "getHandHoldingItemAngle(Lnet/minecraft/world/item/Item;)Lnet/minecraft/world/phys/Vec3;"
        },
        at = @At("RETURN")
    )
    private Vec3 gravityshift$rotateViewVector(Vec3 local) {
        // Vanilla derives these vectors from yaw and pitch as if Y were up, so the result is
        // treated as local and rotated into the world.
        Direction gravity = this.gravityshift$gravity();
        return gravity == Direction.DOWN ? local : RotationUtil.vecPlayerToWorld(local, gravity);
    }

    @Unique
    private Vec3 gravityshift$eyeOffset(Direction gravity) {
        // Eye height is placed on local +Y and rotated, so the offset points along the entity's
        // local up axis rather than world Y.
        return RotationUtil.vecPlayerToWorld(0.0, this.gravityshift$self().getEyeHeight(), 0.0, gravity);
    }

    /**
     * Places the eye position at eye height along the entity's local up axis, for both the
     * current and the interpolated position.
     */
    @WrapMethod(method = "getEyePosition()Lnet/minecraft/world/phys/Vec3;")
    private Vec3 gravityshift$getEyePosition(Operation<Vec3> original) {
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) return original.call();
        // Replaces vanilla's position plus eye height on world Y with the position plus the
        // rotated offset.
        return this.gravityshift$self().position().add(this.gravityshift$eyeOffset(gravity));
    }
    @WrapMethod(method = "getEyePosition(F)Lnet/minecraft/world/phys/Vec3;")
    private Vec3 gravityshift$getEyePosition(float partialTickTime, Operation<Vec3> original) {
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) return original.call(partialTickTime);
        // Same as the no-argument form, but starts from the position interpolated by
        // partialTickTime.
        return this.gravityshift$self().getPosition(partialTickTime).add(this.gravityshift$eyeOffset(gravity));
    }

    /**
     * World Y of the eye, with the eye offset taken along the local up axis.
     */
    @WrapMethod(method = "getEyeY")
    private double gravityshift$getEyeY(Operation<Double> original) {
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) return original.call();
        // Under sideways gravity the eye offset need not lie on world Y, so only its Y component
        // is added to the position's Y.
        return this.gravityshift$self().position().y + this.gravityshift$eyeOffset(gravity).y;
    }

    /**
     * Orients the eye-height slab checked for suffocation across the local up axis.
     */
    @WrapOperation(
        method = "isInWall",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/phys/AABB;ofSize(Lnet/minecraft/world/phys/Vec3;DDD)Lnet/minecraft/world/phys/AABB;"
        )
    )
    private AABB gravityshift$eyeSlabAcrossLocalUp(Vec3 center, double sizeX, double sizeY, double sizeZ, Operation<AABB> original) {
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) return original.call(center, sizeX, sizeY, sizeZ);
        // The slab is built around Vec3.ZERO, rotated there so it stays centred, and only then
        // moved to the eye centre. Rotating a box already placed at the centre would also rotate
        // its position.
        return RotationUtil.boxPlayerToWorld(original.call(Vec3.ZERO, sizeX, sizeY, sizeZ), gravity).move(center);
    }

    /**
     * Reproduce the vanilla {@code #checkSupportingBlock} under local-frame defs.
     */
    @WrapMethod(method = "checkSupportingBlock")
    private void gravityshift$checkLocalSupportingBlock(boolean onGround, @Nullable Vec3 movement, Operation<Void> original) {
        // Mirrors the vanilla flow, but the probe slab sits under the local floor. On ground, it
        // searches under the box, then behind the movement. Off ground, it clears both the flag
        // and the support.
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) {
            original.call(onGround, movement);
            return;
        }
        Entity self = this.gravityshift$self();
        if (onGround) {
            // The box is moved into the local frame so its local minY is the face the entity
            // stands on.
            AABB localBox = RotationUtil.boxWorldToPlayer(self.getBoundingBox(), gravity);
            // The probe is a slab 1.0E-6 thick just below the local floor. For example, a local
            // minY of 0.0 gives a slab from -0.000001 to 0.0, which is then rotated back into the
            // world for the search.
            AABB testArea = RotationUtil.boxPlayerToWorld(
                new AABB(localBox.minX, localBox.minY - 1.0E-6, localBox.minZ, localBox.maxX, localBox.minY, localBox.maxZ),
                gravity
            );
            Optional<BlockPos> supportingBlock = self.level().findSupportingBlock(self, testArea);
            // If the previous search already found nothing, the search behind the movement is
            // skipped and the empty result is stored.
            if (supportingBlock.isPresent() || this.onGroundNoBlocks) {
                self.mainSupportingBlockPos = supportingBlock;
            } else if (movement != null) {
                // Shifts the probe back by the local horizontal movement, with no vertical shift,
                // so support is searched where the entity stood before the horizontal step.
                Vec3 localMovement = RotationUtil.vecWorldToPlayer(movement, gravity);
                AABB onGroundCollisionTestArea = testArea.move(RotationUtil.vecPlayerToWorld(-localMovement.x, 0.0, -localMovement.z, gravity));
                supportingBlock = self.level().findSupportingBlock(self, onGroundCollisionTestArea);
                self.mainSupportingBlockPos = supportingBlock;
            }
            // If no block was found and movement was null, mainSupportingBlockPos keeps its old
            // value while the flag still turns true.
            this.onGroundNoBlocks = supportingBlock.isEmpty();
        } else {
            this.onGroundNoBlocks = false;
            // Only writes when a value is present, which avoids a needless field write.
            if (self.mainSupportingBlockPos.isPresent()) {
                self.mainSupportingBlockPos = Optional.empty();
            }
        }
    }

    /**
     * Reproduce the vanilla {@code #getOnPos} under local-frame defs: the offset is applied
     * along the gravity axis instead of world Y.
     */
    @WrapMethod(method = "getOnPos(F)Lnet/minecraft/core/BlockPos;")
    private BlockPos gravityshift$getLocalOnPos(float offset, Operation<BlockPos> original) {
        Direction gravity = this.gravityshift$gravity();
        // The offset goes along the gravity axis in the gravity's sign. getStep is +1 or -1, so
        // with gravity WEST, x = 3.0 and offset 0.2, the probe is floor(2.8) = 2.
        if (gravity == Direction.DOWN) return original.call(offset);
        Entity self = this.gravityshift$self();
        Vec3 position = self.position();
        Direction.Axis axis = gravity.getAxis();
        int probe = Mth.floor(position.get(axis) + gravity.getAxisDirection().getStep() * offset);
        // Relies on the mainSupportingBlockPos stored by the local-frame checkSupportingBlock.
        if (self.mainSupportingBlockPos.isPresent()) {
            BlockPos support = self.mainSupportingBlockPos.get();
            // For very small offsets the supporting block is returned as is. Larger offsets keep
            // its two cross-axis coordinates and replace the gravity-axis coordinate with the
            // probe.
            if (offset > 1.0E-5F) {
                return switch (axis) {
                    case X -> new BlockPos(probe, support.getY(), support.getZ());
                    case Y -> support.atY(probe);
                    case Z -> new BlockPos(support.getX(), support.getY(), probe);
                };
            }
            return support;
        }
        // With no supporting block, the position is floored on the two cross axes and the probe is
        // used on the gravity axis.
        return switch (axis) {
            case X -> new BlockPos(probe, Mth.floor(position.y), Mth.floor(position.z));
            case Y -> new BlockPos(Mth.floor(position.x), probe, Mth.floor(position.z));
            case Z -> new BlockPos(Mth.floor(position.x), Mth.floor(position.y), probe);
        };
    }

    /**
     * Runs {@code Entity#collide(Vec3)} in the local frame:
     * converts {@code movement} to the local frame, collides and steps up there,
     * and converts the result back to the world frame.
     */
    @WrapMethod(method = "collide")
    private Vec3 gravityshift$collideInLocalFrame(Vec3 movement, Operation<Vec3> original) {
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) return original.call(movement);

        Entity self = this.gravityshift$self();
        Level level = self.level();
        float maxUpStep = self.maxUpStep();
        AABB aabb = self.getBoundingBox();
        // Entity colliders are gathered once over the movement and the step height along local up,
        // so the step-up pass below can reuse them.
        List<VoxelShape> entityColliders = level.getEntityCollisions(self, aabb.expandTowards(movement).expandTowards(RotationUtil.vecPlayerToWorld(0.0, maxUpStep, 0.0, gravity)));
        Vec3 localMovement = RotationUtil.vecWorldToPlayer(movement, gravity);
        Vec3 localStep;
        // Zero movement skips world collision entirely, so all collision flags below stay false.
        if (movement.lengthSqr() == 0.0) {
            localStep = localMovement;
        } else {
            List<VoxelShape> colliders = collectCollidersIgnoringWorldBorder(self, level, entityColliders, aabb.expandTowards(movement));
            localStep = LocalCollision.collideWithShapes(localMovement, aabb, colliders, gravity);
        }
        // Exact comparisons are used because an unclipped component comes back unchanged from
        // collideWithShapes.
        boolean xCollision = localMovement.x != localStep.x;
        boolean yCollision = localMovement.y != localStep.y;
        boolean zCollision = localMovement.z != localStep.z;
        // Landing means the local Y component was clipped while moving toward gravity.
        boolean onGroundAfterCollision = yCollision && localMovement.y < 0.0;
        // Step-up is tried only with a positive step height, when grounded before or after this
        // collision, and when a local horizontal component was clipped.
        if (maxUpStep > 0.0F && (onGroundAfterCollision || self.onGround()) && (xCollision || zCollision)) {
            // When landing this tick, the box is first dropped by the clipped local Y so the step
            // starts from the floor it hit.
            AABB groundedAABB = onGroundAfterCollision
                ? aabb.move(RotationUtil.vecPlayerToWorld(0.0, localStep.y, 0.0, gravity))
                : aabb;
            AABB stepUpAABB = groundedAABB.expandTowards(RotationUtil.vecPlayerToWorld(localMovement.x, maxUpStep, localMovement.z, gravity));
            if (!onGroundAfterCollision) {
                // reach slightly below the local floor so the ground stays in the collider set
                stepUpAABB = stepUpAABB.expandTowards(RotationUtil.vecPlayerToWorld(0.0, -1.0E-5F, 0.0, gravity));
            }
            List<VoxelShape> colliders = collectCollidersIgnoringWorldBorder(self, level, entityColliders, stepUpAABB);
            float stepHeightToSkip = (float) localStep.y;
            // Candidate heights come from LocalCollision for the grounded box. The clipped local Y
            // is passed as a height to skip.
            float[] candidateStepUpHeights = LocalCollision.collectCandidateStepUpHeights(groundedAABB, colliders, maxUpStep, stepHeightToSkip, gravity);
            // The first candidate in the returned order whose local horizontal distance beats the
            // plain collision result wins. If none does, the plain result is used.
            for (float candidateStepUpHeight : candidateStepUpHeights) {
                Vec3 stepFromGround = LocalCollision.collideWithShapes(new Vec3(localMovement.x, candidateStepUpHeight, localMovement.z), groundedAABB, colliders, gravity);
                if (LocalCollision.horizontalDistanceSqr(stepFromGround) > LocalCollision.horizontalDistanceSqr(localStep)) {
                    // Converts the step back to a movement from the original box: the gap between
                    // the two boxes' local floors is subtracted. For example, a floor gap of 0.3
                    // and a step Y of 0.5 give a net local Y of 0.2.
                    double distanceToGround = LocalCollision.localMinY(aabb, gravity) - LocalCollision.localMinY(groundedAABB, gravity);
                    return RotationUtil.vecPlayerToWorld(stepFromGround.subtract(0.0, distanceToGround, 0.0), gravity);
                }
            }
        }
        // No step-up applied: the plain local collision result is rotated back into the world.
        return RotationUtil.vecPlayerToWorld(localStep, gravity);
    }

    /**
     * Horizontal and vertical collision flags in {@code move}, compared in the local frame.
     */
    @ModifyVariable(
        method = "move",
        at = @At("STORE"),
        name = "xCollision"
    )
    private boolean gravityshift$localXCollision(boolean xCollision, @Local(name = "delta") Vec3 delta, @Local(name = "movement") Vec3 movement) {
        // The collision flag is recomputed as a tolerant Mth.equal comparison of the requested
        // delta and the collided movement on local X, replacing vanilla's world-X comparison.
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) return xCollision;
        return !Mth.equal(RotationUtil.vecWorldToPlayer(delta, gravity).x, RotationUtil.vecWorldToPlayer(movement, gravity).x);
    }

    @ModifyVariable(method = "move", at = @At("STORE"), name = "zCollision")
    private boolean gravityshift$localZCollision(boolean zCollision, @Local(name = "delta") Vec3 delta, @Local(name = "movement") Vec3 movement) {
        // The same comparison as for X, on local Z.
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) return zCollision;
        return !Mth.equal(RotationUtil.vecWorldToPlayer(delta, gravity).z, RotationUtil.vecWorldToPlayer(movement, gravity).z);
    }

    @ModifyVariable(method = "move", at = @At("STORE"), name = "movedVertically")
    private boolean gravityshift$movedAlongLocalVertical(boolean movedVertically, @Local(name = "delta") Vec3 delta) {
        // Counts any nonzero local Y component of the requested delta as vertical movement.
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) return movedVertically;
        return Math.abs(RotationUtil.vecWorldToPlayer(delta, gravity).y) > 0.0;
    }

    /**
     * Recomputes the vertical collision flags along the local up axis before the ground state is set.
     */
    @WrapOperation(
        method = "move",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;setOnGroundWithMovement(ZZLnet/minecraft/world/phys/Vec3;)V")
    )
    private void gravityshift$setLocalGround(Entity entity, boolean onGround, boolean horizontalCollision, Vec3 movement, Operation<Void> original, @Local(name = "delta") Vec3 delta) {
        // Overwrites verticalCollision and verticalCollisionBelow before setOnGroundWithMovement
        // runs, so the ground state it receives comes from the local Y axis.
        Direction gravity = GravityApi.getGravityDirection(entity);
        if (gravity == Direction.DOWN) {
            original.call(entity, onGround, horizontalCollision, movement);
            return;
        }
        double intendedY = RotationUtil.vecWorldToPlayer(delta, gravity).y;
        double clippedY = RotationUtil.vecWorldToPlayer(movement, gravity).y;
        // Exact comparison here, unlike the tolerant horizontal flags.
        entity.verticalCollision = intendedY != clippedY;
        // Below means the clipped component was heading toward gravity, i.e. a negative local Y.
        entity.verticalCollisionBelow = entity.verticalCollision && intendedY < 0.0;
        // The recomputed verticalCollisionBelow replaces the onGround value vanilla passed in.
        original.call(entity, entity.verticalCollisionBelow, horizontalCollision, movement);
    }

    @WrapOperation(
        method = "move",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;isHorizontalCollisionMinor(Lnet/minecraft/world/phys/Vec3;)Z")
    )
    private boolean gravityshift$minorCollisionInLocalFrame(Entity entity, Vec3 movement, Operation<Boolean> original) {
        Direction gravity = GravityApi.getGravityDirection(entity);
        // The movement is handed over in the local frame, so the minor-collision test sees local
        // horizontal components.
        return original.call(entity, gravity == Direction.DOWN ? movement : RotationUtil.vecWorldToPlayer(movement, gravity));
    }

    @WrapOperation(
        method = "move",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;checkFallDamage(DZLnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)V")
    )
    private void gravityshift$fallDamageFromLocalMovement(Entity entity, double ya, boolean onGround, BlockState onState, BlockPos pos, Operation<Void> original, @Local(name = "movement") Vec3 movement) {
        Direction gravity = GravityApi.getGravityDirection(entity);
        // For gravity other than DOWN, the fall amount is the local Y of the collided movement,
        // replacing vanilla's world-Y value.
        double localYa = gravity == Direction.DOWN ? ya
            : RotationUtil.vecWorldToPlayer(movement, gravity).y;
        original.call(entity, localYa, onGround, onState, pos);
    }

    /**
     * Runs the restitution with delta movement and movement temporarily in the local frame.
     */
    @WrapOperation(
        method = "move",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;restituteMovementAfterCollisions(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;ZZLnet/minecraft/world/phys/Vec3;)V")
    )
    private void gravityshift$restituteInLocalFrame(Entity entity, BlockPos effectPos, BlockState effectState, boolean xCollision, boolean zCollision, Vec3 movement, Operation<Void> original) {
        Direction gravity = GravityApi.getGravityDirection(entity);
        if (gravity == Direction.DOWN) {
            original.call(entity, effectPos, effectState, xCollision, zCollision, movement);
            return;
        }
        // Delta movement is turned into the local frame only for the duration of the call, so the
        // restitution works on local components. Anything reading it during the call sees local
        // values.
        entity.setDeltaMovement(RotationUtil.vecWorldToPlayer(entity.getDeltaMovement(), gravity));
        try {
            original.call(entity, effectPos, effectState, xCollision, zCollision, RotationUtil.vecWorldToPlayer(movement, gravity));
        } finally {
            // The finally block turns the delta movement back to world frame even if the call
            // throws, so the entity never keeps a local-frame velocity.
            entity.setDeltaMovement(RotationUtil.vecPlayerToWorld(entity.getDeltaMovement(), gravity));
        }
    }

    @WrapOperation(
        method = "move",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;applyMovementEmissionAndPlaySound(Lnet/minecraft/world/entity/Entity$MovementEmission;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V")
    )
    private void gravityshift$stepSoundsFromLocalMovement(Entity entity, Entity.MovementEmission emission, Vec3 movement, BlockPos effectPos, BlockState effectState, Operation<Void> original) {
        Direction gravity = GravityApi.getGravityDirection(entity);
        // Step emission and sounds get the local movement, so their horizontal-distance logic
        // ignores motion along gravity.
        original.call(entity, emission, gravity == Direction.DOWN ? movement : RotationUtil.vecWorldToPlayer(movement, gravity), effectPos, effectState);
    }

    /**
     * Applies the block speed factor in the local frame.
     */
    @WrapOperation(
        method = "move",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;multiply(DDD)Lnet/minecraft/world/phys/Vec3;")
    )
    private Vec3 gravityshift$blockSpeedFactorInLocalFrame(
        Vec3 velocity, double xScale, double yScale, double zScale, Operation<Vec3> original
    ) {
        // With no ordinal, every multiply(DDD) call in move is wrapped.
        Direction gravity = this.gravityshift$gravity();
        if (gravity == Direction.DOWN) return original.call(velocity, xScale, yScale, zScale);
        // The scales are applied to local axes, so the X and Z scales act across gravity and the Y
        // scale along it.
        return RotationUtil.vecPlayerToWorld(original.call(RotationUtil.vecWorldToPlayer(velocity, gravity), xScale, yScale, zScale), gravity);
    }

    /**
     * Applies the stuck-speed multiplier in the local frame.
     */
    @WrapOperation(method = "move", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;multiply(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 gravityshift$stuckSpeedInLocalFrame(Vec3 delta, Vec3 multiplier, Operation<Vec3> original) {
        Direction gravity = this.gravityshift$gravity();
        // Like the block speed factor, the component-wise multiplier is applied to local axes and
        // the result is rotated back.
        if (gravity == Direction.DOWN) return original.call(delta, multiplier);

        return RotationUtil.vecPlayerToWorld(original.call(RotationUtil.vecWorldToPlayer(delta, gravity), multiplier), gravity);
    }

    /**
     * Rotates the local input vector into the world frame.
     */
    @WrapOperation(
        method = "moveRelative",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;getInputVector(Lnet/minecraft/world/phys/Vec3;FF)Lnet/minecraft/world/phys/Vec3;")
    )
    private Vec3 gravityshift$rotateInputVector(Vec3 input, float speed, float yRot, Operation<Vec3> original) {
        // getInputVector builds the vector from yaw on the local horizontal plane. It is rotated
        // into the world before moveRelative applies it.
        Vec3 local = original.call(input, speed, yRot);
        Direction gravity = this.gravityshift$gravity();
        return gravity == Direction.DOWN ? local : RotationUtil.vecPlayerToWorld(local, gravity);
    }

    @WrapOperation(
        method = "doCheckFallDamage",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;checkFallDamage(DZLnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)V")
    )
    private void gravityshift$doCheckFallDamageWithLocalMovement(
        Entity entity, double ya, boolean onGround, BlockState onState, BlockPos pos, Operation<Void> original,
        @Local(name = "xa") double xa, @Local(name = "za") double za
    ) {
        Direction gravity = GravityApi.getGravityDirection(entity);
        // The whole xa, ya, za vector is rotated and only its local Y is kept, because under
        // sideways gravity the fall component can come from world X or Z.
        double localYa = gravity == Direction.DOWN
            ? ya
            : RotationUtil.vecWorldToPlayer(xa, ya, za, gravity).y;
        original.call(entity, localYa, onGround, onState, pos);
    }

    /**
     * Uses the vertical speed along the local up axis.
     */
    @WrapOperation(
        method = "checkFallDistanceAccumulation",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;y()D")
    )
    private double gravityshift$localVerticalSpeedForGlideFall(Vec3 velocity, Operation<Double> original) {
        Direction gravity = this.gravityshift$gravity();
        // Every y() call in checkFallDistanceAccumulation is wrapped and returns the local
        // vertical speed.
        return gravity == Direction.DOWN ? original.call(velocity) : RotationUtil.vecWorldToPlayer(velocity, gravity).y;
    }

    /**
     * Above-world counterpart of {@linkplain Entity#checkBelowWorld()} for upward gravity:
     * an entity falling far above the build height is handled like one below the world.
     */
    @Inject(method = "checkBelowWorld", at = @At("TAIL"))
    private void gravityshift$checkAboveWorld(CallbackInfo ci) {
        Entity self = this.gravityshift$self();
        // Checked only for gravity UP. The limit is max build Y + 1 + 64; for example, a max Y of
        // 319 triggers above Y 384. Because it is injected at the tail, it runs after vanilla's
        // below-world check.
        if (this.gravityshift$gravity() == Direction.UP && self.getY() > self.level().getMaxY() + 1 + 64) { // 64 above
            this.onBelowWorld();
        }
    }

    /**
     * Transforms {@link Direction} returned from {@linkplain Entity#getDirection()}.
     */
    @ModifyReturnValue(
        method = "getDirection",
        at = @At("RETURN")
    )
    private Direction gravityshift$facingInWorld(Direction local) {
        Direction gravity = this.gravityshift$gravity();
        // PlacementFacing gets the view vector at partial tick 1.0. That vector is already in the
        // world frame because of the view-vector hook above.
        return gravity == Direction.DOWN ? local : PlacementFacing.horizontal(local, this.gravityshift$self().getViewVector(1.0F), gravity);
    }

}
