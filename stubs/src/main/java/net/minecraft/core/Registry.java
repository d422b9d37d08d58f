// Stand-in for Minecraft's Registry (not served by any registry): values by id, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Registration is accepted at any time here, since nothing freezes this registry; Minecraft's
     * built-in registries throw once they are frozen after startup.
     */
    public <V extends T> V register(Identifier id, V value) {
        if (entries.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        }
        entries.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        return value;
    }

    public Holder.Reference<T> registerForHolder(Identifier id, T value) {
        register(id, value);
        return entries.get(id);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(entries.get(id)).map(Holder.Reference::value);
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(entries.get(id));
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> id) {
        Holder.Reference<T> holder = entries.get(id.identifier());
        if (holder == null) {
            throw new IllegalStateException("Missing " + id.identifier() + " in " + key.identifier());
        }
        return holder;
    }

    public Optional<Identifier> getKey(T value) {
        return entries.entrySet().stream().filter(entry -> entry.getValue().value() == value)
                .map(Map.Entry::getKey).findFirst();
    }

    public boolean containsKey(Identifier id) {
        return entries.containsKey(id);
    }

    public Stream<T> stream() {
        return entries.values().stream().map(Holder.Reference::value);
    }

    public java.util.Set<Identifier> keySet() {
        return entries.keySet();
    }
}
