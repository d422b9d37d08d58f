// Stand-in for Minecraft's FluidState (not served by any registry): whether a block holds a fluid source.
package net.minecraft.world.level.material;

public record FluidState(boolean isSource) {
    public static final FluidState EMPTY = new FluidState(false);

    public boolean isEmpty() {
        return !isSource;
    }
}
