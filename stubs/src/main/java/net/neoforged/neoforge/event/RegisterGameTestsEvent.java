// Stand-in for NeoForge's RegisterGameTestsEvent (not served by any registry): in-game test
// environments and tests are registered by id.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, Holder<TestEnvironmentDefinition<?>>> environments = new LinkedHashMap<>();
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id,
                                                                   TestEnvironmentDefinition<?>... definitions) {
        // The definitions go into a direct holder kept in this event's map, not registered under
        // the id in a game registry as in NeoForge, so the holder has no key.
        Holder<TestEnvironmentDefinition<?>> holder = Holder.direct(new TestEnvironmentDefinition.AllOf(List.of(definitions)));
        environments.put(id, holder);
        return holder;
    }

    public void registerTest(Identifier id, GameTestInstance test) {
        tests.put(id, test);
    }

    public Map<Identifier, Holder<TestEnvironmentDefinition<?>>> environments() {
        return environments;
    }

    public Map<Identifier, GameTestInstance> tests() {
        return tests;
    }
}
