// Stand-in for Minecraft's block state Property (not served by any registry): a named state field
// with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class Property<T> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public static <E extends Enum<E>> Property<E> of(String name, Class<E> type) {
        return new Property<>(name, List.of(type.getEnumConstants()));
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
