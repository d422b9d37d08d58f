// Stand-in for Minecraft's TestData (not served by any registry): how an in-game test runs: its
// environment, dimension, structure, ticks and attempts.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

public record TestData<EnvironmentType>(EnvironmentType environment, ResourceKey<Level> dimension, Identifier structure,
                                        int maxTicks, int setupTicks, boolean required, Rotation rotation,
                                        boolean manualOnly, int maxAttempts, int requiredSuccesses, boolean skyAccess,
                                        int padding) {
    public TestData(EnvironmentType environment, Identifier structure, int maxTicks, int setupTicks, boolean required) {
        this(environment, Level.OVERWORLD, structure, maxTicks, setupTicks, required, Rotation.NONE, false, 1, 1,
                false, 0);
    }
}
