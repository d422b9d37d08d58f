// Stand-in for Minecraft's ClipContext (not served by any registry): a segment to clip against
// blocks, and which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /**
     * Any mode but NONE stops at a fluid source alone; in Minecraft, ANY and WATER also stop at
     * flowing fluid.
     */
    boolean blocks(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.isFluidSource()) {
            return fluid != Fluid.NONE;
        }
        return !state.getCollisionShape(level, pos).isEmpty() || block == Block.OUTLINE && !state.isAir();
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER
    }
}
