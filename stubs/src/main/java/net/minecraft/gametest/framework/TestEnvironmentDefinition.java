// Stand-in for Minecraft's TestEnvironmentDefinition (not served by any registry): what an in-game
// test's world is set up with; here a list of such definitions.
package net.minecraft.gametest.framework;

import java.util.List;

public interface TestEnvironmentDefinition<T> {
    record AllOf(List<TestEnvironmentDefinition<?>> definitions) implements TestEnvironmentDefinition<Object> {
    }
}
