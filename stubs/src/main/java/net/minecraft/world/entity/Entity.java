// Stand-in for Minecraft's Entity (not served by any registry): a position, a velocity, a box, a
// rotation and the plain movement the mod's mixins hook (move, collide, the ground state, fall
// damage, the view vectors and the eye), written from what those mixins name.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    protected final RandomSource random = RandomSource.create();

    public double xo;
    public double yo;
    public double zo;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean minorHorizontalCollision;
    /** Set when the velocity changed in a way the client must be told of. */
    public boolean needsSync;
    public double fallDistance;
    public boolean noPhysics;
    public Optional<BlockPos> mainSupportingBlockPos = Optional.empty();
    private boolean onGroundNoBlocks;
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    public int tickCount;
    public float walkDist;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private boolean inWater;
    private boolean noGravity;
    private @Nullable Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private @Nullable RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        setPos(0.0, 0.0, 0.0);
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    /** Takes over another entity's id, as a respawned player does its old self's. */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Shows the type's string form, unlike Minecraft, which gives the custom name if one is set,
     * else the type's translated name.
     */
    public Component getName() {
        return Component.literal(type.toString());
    }

    public Component getDisplayName() {
        return getName();
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- ticking -------------------------------------------------------------------------

    public void tick() {
        baseTick();
    }

    /**
     * Saves the old position and rotation and counts the tick here; in Minecraft the level does
     * that before tick, and baseTick also handles fire, fluids and portals.
     */
    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        xRotO = xRot;
        yRotO = yRot;
        tickCount++;
        checkBelowWorld();
    }

    /** Above the world's bottom by 64 blocks or more below it, the entity has left the world. */
    public void checkBelowWorld() {
        if (getY() < level.getMinY() - 64) {
            onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    // ---- position, box and rotation -------------------------------------------------------

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public float distanceTo(Entity other) {
        return (float) position().distanceTo(other.position());
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition);
    }

    public Vec3 getPosition(float partialTicks) {
        return new Vec3(Mth.lerp(partialTicks, xo, getX()), Mth.lerp(partialTicks, yo, getY()),
                Mth.lerp(partialTicks, zo, getZ()));
    }

    /**
     * Only the vector and block position change here; Minecraft also updates the cached chunk
     * position and tells the level of the move.
     */
    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            int blockX = Mth.floor(x);
            int blockY = Mth.floor(y);
            int blockZ = Mth.floor(z);
            if (blockX != blockPosition.getX() || blockY != blockPosition.getY() || blockZ != blockPosition.getZ()) {
                blockPosition = new BlockPos(blockX, blockY, blockZ);
            }
        }
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public final void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    public final void setOldPos() {
        xo = getX();
        yo = getY();
        zo = getZ();
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setOldPos();
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    /**
     * Leaves the old position and rotation as they were, unlike Minecraft, which also sets them to
     * the new values and clamps the horizontal coordinates to the world limit.
     */
    public void absSnapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public final AABB makeBoundingBox() {
        return makeBoundingBox(position);
    }

    protected AABB makeBoundingBox(Vec3 position) {
        return dimensions.makeBoundingBox(position);
    }

    public float getYRot() {
        return yRot;
    }

    /**
     * Stores any value, non-finite ones included, where Minecraft refuses those and keeps the old
     * angle; setXRot does the same.
     */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public float getViewXRot(float partialTicks) {
        return partialTicks == 1.0F ? xRot : Mth.lerp(partialTicks, xRotO, xRot);
    }

    public float getViewYRot(float partialTicks) {
        return partialTicks == 1.0F ? yRot : Mth.lerp(partialTicks, yRotO, yRot);
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    // ---- dimensions and eye ---------------------------------------------------------------

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    /**
     * Only rebuilds the box around the current position; Minecraft may also nudge a grown
     * non-player entity so it does not end up inside blocks.
     */
    public void refreshDimensions() {
        dimensions = getDimensions(pose);
        eyeHeight = dimensions.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public final float getEyeHeight() {
        return eyeHeight;
    }

    public final float getEyeHeight(Pose pose) {
        return getDimensions(pose).eyeHeight();
    }

    public final Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public final Vec3 getEyePosition(float partialTicks) {
        return new Vec3(Mth.lerp(partialTicks, xo, getX()), Mth.lerp(partialTicks, yo, getY()) + eyeHeight,
                Mth.lerp(partialTicks, zo, getZ()));
    }

    public final double getEyeY() {
        return position.y + eyeHeight;
    }

    public static Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float yawCos = Mth.cos(yaw);
        float yawSin = Mth.sin(yaw);
        float pitchCos = Mth.cos(pitch);
        float pitchSin = Mth.sin(pitch);
        return new Vec3(yawSin * pitchCos, -pitchSin, yawCos * pitchCos);
    }

    public Vec3 getViewVector(float partialTicks) {
        return calculateViewVector(getViewXRot(partialTicks), getViewYRot(partialTicks));
    }

    public Vec3 getUpVector(float partialTicks) {
        return calculateViewVector(getViewXRot(partialTicks) - 90.0F, getViewYRot(partialTicks));
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getHeadLookAngle() {
        return calculateViewVector(getXRot(), getYHeadRot());
    }

    public Vec3 getHandHoldingItemAngle(Item item) {
        return Vec3.ZERO;
    }

    /** Whether the slab at eye height, 80% of the width wide, overlaps a solid block. */
    public boolean isInWall() {
        if (noPhysics) {
            return false;
        }
        // Any block collision counts here, unlike Minecraft, which counts only suffocating blocks,
        // so glass counts here but not there.
        float width = dimensions.width() * 0.8F;
        AABB eyeBox = AABB.ofSize(getEyePosition(), width, 1.0E-6, width);
        return !level.getBlockCollisions(this, eyeBox).isEmpty();
    }

    // ---- velocity -------------------------------------------------------------------------

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 addition) {
        setDeltaMovement(getDeltaMovement().add(addition));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
        needsSync = true;
    }

    /** The movement the entity made last, as far as the server knows. */
    public Vec3 getKnownMovement() {
        return getDeltaMovement();
    }

    public double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
        }
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void moveRelative(float speed, Vec3 input) {
        Vec3 delta = getInputVector(input, speed, getYRot());
        setDeltaMovement(getDeltaMovement().add(delta));
    }

    /** The input turned by the yaw and scaled to {@code speed}, longer inputs normalised first. */
    private static Vec3 getInputVector(Vec3 input, float speed, float yRot) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) {
            return Vec3.ZERO;
        }
        Vec3 movement = (length > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(yRot * Mth.DEG_TO_RAD);
        float cos = Mth.cos(yRot * Mth.DEG_TO_RAD);
        return new Vec3(movement.x * cos - movement.z * sin, movement.y, movement.z * cos + movement.x * sin);
    }

    // ---- movement -------------------------------------------------------------------------

    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            delta = delta.multiply(stuckSpeedMultiplier);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        delta = maybeBackOffFromEdge(delta, type);
        Vec3 movement = collide(delta);
        double movementLength = movement.lengthSqr();
        if (movementLength > 1.0E-7 || delta.lengthSqr() - movementLength < 1.0E-7) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
        }
        boolean xCollision = !Mth.equal(delta.x, movement.x);
        boolean zCollision = !Mth.equal(delta.z, movement.z);
        horizontalCollision = xCollision || zCollision;
        boolean movedVertically = Math.abs(delta.y) > 0.0;
        if (movedVertically || isLocalInstanceAuthoritative()) {
            verticalCollision = delta.y != movement.y;
            verticalCollisionBelow = verticalCollision && delta.y < 0.0;
            setOnGroundWithMovement(verticalCollisionBelow, horizontalCollision, movement);
        }
        minorHorizontalCollision = horizontalCollision && isHorizontalCollisionMinor(movement);
        BlockPos effectPos = getOnPosLegacy();
        BlockState effectState = level.getBlockState(effectPos);
        checkFallDamage(movement.y, onGround(), effectState, effectPos);
        if (isRemoved()) {
            return;
        }
        if (horizontalCollision || verticalCollision) {
            restituteMovementAfterCollisions(effectPos, effectState, xCollision, zCollision, movement);
        }
        applyMovementEmissionAndPlaySound(getMovementEmission(), movement, effectPos, effectState);
        float speedFactor = getBlockSpeedFactor();
        setDeltaMovement(getDeltaMovement().multiply(speedFactor, 1.0, speedFactor));
    }

    /**
     * Always true here; in Minecraft it depends on whether a local player controls the entity or
     * this side runs its AI.
     */
    protected boolean isLocalInstanceAuthoritative() {
        return true;
    }

    protected Vec3 maybeBackOffFromEdge(Vec3 delta, MoverType moverType) {
        return delta;
    }

    protected boolean isHorizontalCollisionMinor(Vec3 movement) {
        return false;
    }

    /** Zeroes the velocity along each axis the move collided on. */
    protected void restituteMovementAfterCollisions(BlockPos effectPos, BlockState effectState, boolean xCollision,
                                                    boolean zCollision, Vec3 movement) {
        // Zeroes vertical speed directly, where Minecraft asks the block below, which is how slime
        // blocks and beds bounce an entity.
        Vec3 velocity = getDeltaMovement();
        setDeltaMovement(xCollision ? 0.0 : velocity.x, verticalCollision ? 0.0 : velocity.y,
                zCollision ? 0.0 : velocity.z);
    }

    protected void applyMovementEmissionAndPlaySound(MovementEmission emission, Vec3 movement, BlockPos effectPos,
                                                     BlockState effectState) {
        // Only adds to the walk distance; Minecraft also plays step sounds and sends game events
        // here.
        if (emission.emitsAnything() && onGround()) {
            walkDist += (float) movement.horizontalDistance() * 0.6F;
        }
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    /**
     * Always 1 here; Minecraft reads it from the blocks at and below the feet, slowing on soul
     * sand or honey.
     */
    protected float getBlockSpeedFactor() {
        return 1.0F;
    }

    /** The movement left after colliding the box with the level, stepping up where it may. */
    protected Vec3 collide(Vec3 movement) {
        AABB aabb = getBoundingBox();
        float maxUpStep = maxUpStep();
        List<VoxelShape> entityColliders = level.getEntityCollisions(this, aabb.expandTowards(movement));
        // No world border shape is ever added to the colliders, so unlike in Minecraft the border
        // does not stop movement.
        Vec3 step = movement.lengthSqr() == 0.0 ? movement
                : collideWithShapes(movement, aabb,
                        collectCollidersIgnoringWorldBorder(this, level, entityColliders, aabb.expandTowards(movement)));
        boolean xCollision = movement.x != step.x;
        boolean yCollision = movement.y != step.y;
        boolean zCollision = movement.z != step.z;
        boolean onGroundAfterCollision = yCollision && movement.y < 0.0;
        if (maxUpStep > 0.0F && (onGroundAfterCollision || onGround()) && (xCollision || zCollision)) {
            AABB grounded = onGroundAfterCollision ? aabb.move(0.0, step.y, 0.0) : aabb;
            AABB stepUpBox = grounded.expandTowards(movement.x, maxUpStep, movement.z);
            if (!onGroundAfterCollision) {
                stepUpBox = stepUpBox.expandTowards(0.0, -1.0E-5F, 0.0);
            }
            List<VoxelShape> colliders = collectCollidersIgnoringWorldBorder(this, level, entityColliders, stepUpBox);
            for (double height : stepUpHeights(grounded, colliders, maxUpStep, (float) step.y)) {
                Vec3 stepped = collideWithShapes(new Vec3(movement.x, height, movement.z), grounded, colliders);
                if (stepped.horizontalDistanceSqr() > step.horizontalDistanceSqr()) {
                    double distanceToGround = aabb.minY - grounded.minY;
                    return stepped.subtract(0.0, distanceToGround, 0.0);
                }
            }
        }
        return step;
    }

    private static double[] stepUpHeights(AABB box, List<VoxelShape> colliders, float maxUpStep, float skip) {
        return colliders.stream()
                .flatMapToDouble(shape -> shape.getCoords(Direction.Axis.Y).doubleStream())
                .map(coord -> (float) (coord - box.minY))
                .filter(height -> height >= 0.0 && height != skip && height <= maxUpStep)
                .distinct().sorted().toArray();
    }

    /** Resolves the movement one axis at a time, Y first, against the given shapes. */
    public static Vec3 collideWithShapes(Vec3 movement, AABB box, List<VoxelShape> shapes) {
        if (shapes.isEmpty()) {
            return movement;
        }
        Vec3 resolved = Vec3.ZERO;
        for (Direction.Axis axis : Direction.axisStepOrder(movement)) {
            double amount = movement.get(axis);
            if (amount != 0.0) {
                resolved = resolved.with(axis, Shapes.collide(axis, box.move(resolved), shapes, amount));
            }
        }
        return resolved;
    }

    private static List<VoxelShape> collectCollidersIgnoringWorldBorder(@Nullable Entity entity, Level level,
                                                                      List<VoxelShape> entityColliders, AABB box) {
        List<VoxelShape> colliders = new ArrayList<>(entityColliders);
        colliders.addAll(level.getBlockCollisions(entity, box));
        return colliders;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
        checkSupportingBlock(onGround, null);
    }

    public void setOnGroundWithMovement(boolean onGround, boolean horizontalCollision, Vec3 movement) {
        this.onGround = onGround;
        this.horizontalCollision = horizontalCollision;
        checkSupportingBlock(onGround, movement);
    }

    /** Finds the block the entity stands on, looking back along the movement if none is under it. */
    protected void checkSupportingBlock(boolean onGround, @Nullable Vec3 movement) {
        if (onGround) {
            AABB box = getBoundingBox();
            AABB testArea = new AABB(box.minX, box.minY - 1.0E-6, box.minZ, box.maxX, box.minY, box.maxZ);
            Optional<BlockPos> supportingBlock = level.findSupportingBlock(this, testArea);
            if (supportingBlock.isPresent() || onGroundNoBlocks) {
                mainSupportingBlockPos = supportingBlock;
            } else if (movement != null) {
                supportingBlock = level.findSupportingBlock(this, testArea.move(-movement.x, 0.0, -movement.z));
                mainSupportingBlockPos = supportingBlock;
            }
            onGroundNoBlocks = supportingBlock.isEmpty();
        } else {
            onGroundNoBlocks = false;
            if (mainSupportingBlockPos.isPresent()) {
                mainSupportingBlockPos = Optional.empty();
            }
        }
    }

    public BlockPos getOnPos() {
        return getOnPos(1.0E-5F);
    }

    public BlockPos getOnPosLegacy() {
        return getOnPos(0.2F);
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return getOnPos(0.500001F);
    }

    protected BlockPos getOnPos(float offset) {
        if (mainSupportingBlockPos.isPresent()) {
            BlockPos support = mainSupportingBlockPos.get();
            // Minecraft keeps the supporting position as it is for fences, walls and fence gates
            // when the offset is at most 0.5; here only the tiny offset keeps it.
            return offset > 1.0E-5F ? support.atY(Mth.floor(position.y - offset)) : support;
        }
        return new BlockPos(Mth.floor(position.x), Mth.floor(position.y - offset), Mth.floor(position.z));
    }

    public BlockState getInBlockState() {
        return level.getBlockState(blockPosition());
    }

    // ---- falling ---------------------------------------------------------------------------

    /** Counts the fall from the downward movement, this one included, and lands it on the block below when on ground. */
    protected void checkFallDamage(double ya, boolean onGround, BlockState onState, BlockPos pos) {
        if (ya < 0.0) {
            fallDistance -= ya;
        }
        if (onGround) {
            if (fallDistance > 0.0) {
                onState.getBlock().fallOn(level, onState, pos, this, fallDistance);
            }
            resetFallDistance();
        }
    }

    public void doCheckFallDamage(double xa, double ya, double za, boolean onGround) {
        checkSupportingBlock(onGround, new Vec3(xa, ya, za));
        BlockPos pos = getOnPosLegacy();
        checkFallDamage(ya, onGround, level.getBlockState(pos), pos);
    }

    /** While gliding slower than half a block a tick downwards, the counted fall stays at one block. */
    protected void checkFallDistanceAccumulation() {
        if (getDeltaMovement().y() > -0.5 && fallDistance > 1.0) {
            fallDistance = 1.0;
        }
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    /**
     * Returns false without passing the fall to passengers, which Minecraft's Entity does unless
     * the type is immune to falls.
     */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // ---- state -----------------------------------------------------------------------------

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    /**
     * A plain flag here, set by callers; Minecraft recomputes it each tick from the water the box
     * touches.
     */
    public boolean isInWater() {
        return inWater;
    }

    public void setInWater(boolean inWater) {
        this.inWater = inWater;
    }

    /**
     * Always false here, whatever fluid is asked for; Minecraft checks the fluid at the eyes.
     */
    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    // ---- riding ----------------------------------------------------------------------------

    public boolean isPassenger() {
        return vehicle != null;
    }

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        // Ignores both flags and any cancelling of the mount event, so riding starts unless the
        // target is this entity or its current vehicle; Minecraft, unless forced, also asks both
        // entities whether the ride is allowed.
        if (vehicle == this || this.vehicle == vehicle) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, true));
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        setPose(Pose.STANDING);
        setPos(vehicle.position());
        return true;
    }

    public void stopRiding() {
        removeVehicle();
    }

    /** Leaves the vehicle; EntityMountEvent is posted while the entity still rides it. */
    public void removeVehicle() {
        if (vehicle != null) {
            NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, false));
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    /** Where a passenger is set down when it leaves: on top of this entity's box. */
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    // ---- removal ---------------------------------------------------------------------------

    public boolean isRemoved() {
        return removalReason != null;
    }

    public @Nullable RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        // Always leaves the vehicle and keeps its passengers here; Minecraft dismounts the
        // passengers too, and leaves the vehicle only for reasons that destroy the entity.
        if (removalReason == null) {
            removalReason = reason;
        }
        stopRiding();
        level.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }

    public enum MovementEmission {
        NONE,
        SOUNDS,
        EVENTS,
        ALL;

        public boolean emitsAnything() {
            return this != NONE;
        }
    }
}
