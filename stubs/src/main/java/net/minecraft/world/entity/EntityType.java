// Stand-in for Minecraft's EntityType (not served by any registry): an entity kind with its
// factory and standing dimensions.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final String name;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final EntityDimensions dimensions;

    public EntityType(String name, BiFunction<EntityType<T>, Level, T> factory, EntityDimensions dimensions) {
        this.name = name;
        this.factory = factory;
        this.dimensions = dimensions;
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    @Override
    public String toString() {
        return name;
    }
}
