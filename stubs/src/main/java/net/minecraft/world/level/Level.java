// Stand-in for Minecraft's Level (not served by any registry): a map of block states with
// full-cube collision shapes, the entities in it, ray clipping, sounds recorded, and the queries the
// mod's code makes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public @Nullable MinecraftServer getServer() {
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /**
     * Fixed for every dimension, the nether included; Minecraft takes the range from the dimension
     * type, so the nether runs from 0 to 255.
     */
    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    // ---- blocks ---------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Ignores the flags and always returns true, with no neighbour updates; Minecraft returns
     * false for an unchanged block or one outside the height range.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            blocks.remove(pos.immutable());
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** The collision shapes, moved into place, of every block the box overlaps. */
    public List<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX - 1.0E-7) , Mth.floor(box.minY - 1.0E-7),
                Mth.floor(box.minZ - 1.0E-7), Mth.floor(box.maxX + 1.0E-7), Mth.floor(box.maxY + 1.0E-7),
                Mth.floor(box.maxZ + 1.0E-7))) {
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
            if (!shape.isEmpty()) {
                VoxelShape placed = shape.move(pos.getX(), pos.getY(), pos.getZ());
                if (placed.toAabbs().stream().anyMatch(part -> part.intersects(box))) {
                    shapes.add(placed);
                }
            }
        }
        return shapes;
    }

    /**
     * Always empty here; Minecraft adds the boxes of collidable entities such as boats.
     */
    public List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB box) {
        return List.of();
    }

    public boolean noCollision(@Nullable Entity entity, AABB box) {
        return getBlockCollisions(entity, box).isEmpty();
    }

    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    /** The colliding block nearest to the entity's position, of those the area overlaps. */
    public Optional<BlockPos> findSupportingBlock(Entity entity, AABB area) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(area.minX), Mth.floor(area.minY), Mth.floor(area.minZ),
                Mth.floor(area.maxX), Mth.floor(area.maxY), Mth.floor(area.maxZ))) {
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos).move(pos.getX(), pos.getY(), pos.getZ());
            if (shape.toAabbs().stream().anyMatch(part -> part.intersects(area))) {
                double distance = Vec3.atCenterOf(pos).distanceToSqr(entity.position());
                if (distance < bestDistance || distance == bestDistance && pos.compareTo(best) < 0) {
                    best = pos.immutable();
                    bestDistance = distance;
                }
            }
        }
        return Optional.ofNullable(best);
    }

    /** The first block along the context's segment whose shape it enters, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        // The segment is sampled 64 times per block of length, so a hit point can lie up to 1/64
        // block inside the block; Minecraft gives the exact point on the shape.
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 64.0));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(point);
            if (pos.equals(last)) {
                continue;
            }
            last = pos;
            if (context.blocks(getBlockState(pos), this, pos)) {
                Vec3 before = from.add(delta.scale(Math.max(0, i - 1) / (double) steps));
                return new BlockHitResult(point, faceEntered(before, pos), pos, false);
            }
        }
        Direction missFace = Direction.getApproximateNearest(delta.x, delta.y, delta.z).getOpposite();
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    private static Direction faceEntered(Vec3 before, BlockPos pos) {
        if (before.x < pos.getX()) return Direction.WEST;
        if (before.x >= pos.getX() + 1) return Direction.EAST;
        if (before.y < pos.getY()) return Direction.DOWN;
        if (before.y >= pos.getY() + 1) return Direction.UP;
        if (before.z < pos.getZ()) return Direction.NORTH;
        return Direction.SOUTH;
    }

    // ---- entities and sounds --------------------------------------------------------------

    public boolean addFreshEntity(Entity entity) {
        // Returns true even for an entity already present, which Minecraft refuses with false.
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /**
     * Includes spectators, which Minecraft's two-argument form leaves out.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> entity.getBoundingBox().intersects(area)).toList();
    }

    /**
     * Only records the sound; nothing is sent or heard.
     */
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        sounds.add(new PlayedSound(new Vec3(x, y, z), sound, source, volume, pitch));
    }

    /** The sounds played in this level, oldest first. */
    public List<PlayedSound> playedSounds() {
        return sounds;
    }

    public record PlayedSound(Vec3 position, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
