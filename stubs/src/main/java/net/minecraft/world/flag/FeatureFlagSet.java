// Stand-in for Minecraft's FeatureFlagSet (not served by any registry): the experimental features
// something needs; the stand-in has none.
package net.minecraft.world.flag;

public record FeatureFlagSet() {
    public static FeatureFlagSet of() {
        return new FeatureFlagSet();
    }
}
