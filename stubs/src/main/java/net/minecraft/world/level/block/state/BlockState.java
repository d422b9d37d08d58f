// Stand-in for Minecraft's BlockState (not served by any registry): a block with values for its
// state properties; shapes and the other queries go to the block.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.isAir();
    }

    public boolean isFluidSource() {
        return block.isFluidSource();
    }

    public net.minecraft.world.level.material.FluidState getFluidState() {
        return isFluidSource() ? new net.minecraft.world.level.material.FluidState(true)
                : net.minecraft.world.level.material.FluidState.EMPTY;
    }

    public <T> T getValue(Property<T> property) {
        Object value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return typed;
    }

    public <T, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        Map<Property<?>, Object> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // Builds a fresh object on every call, so equal states are separate instances; Minecraft
        // hands out shared states that can be compared with ==.
        return new BlockState(block, changed);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape(this, level, pos);
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return Block.isShapeFullBlock(getCollisionShape(level, pos));
    }

    public RenderShape getRenderShape() {
        return block.getRenderShape(this);
    }

    /** Whether the block hides what lies beyond it from a camera whose near plane is {@code nearPlane}. */
    public boolean isViewBlocking(BlockGetter level, BlockPos pos, AABB nearPlane) {
        return getCollisionShape(level, pos).move(pos.getX(), pos.getY(), pos.getZ()).toAabbs().stream()
                .anyMatch(box -> box.intersects(nearPlane));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, values);
    }

    @Override
    public String toString() {
        // Prints the values as a map in braces, in no set order, where Minecraft lists them as
        // name=value inside square brackets.
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
