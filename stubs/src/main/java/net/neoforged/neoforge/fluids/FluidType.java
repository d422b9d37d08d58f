// Stand-in for NeoForge's FluidType (not served by any registry): a fluid and how strongly it moves
// swimmers.
package net.neoforged.neoforge.fluids;

public record FluidType(String name, double motionScale) {
    public static final FluidType WATER = new FluidType("water", 1.0);
}
