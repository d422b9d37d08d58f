// Stand-in for Minecraft's DefaultAttributes (not served by any registry): the attributes each
// entity type has; living entities get the common ones, and mods add more through
// EntityAttributeModificationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, Set<Holder<Attribute>>> ADDED = new HashMap<>();

    private DefaultAttributes() {
    }

    /** Adds {@code attribute} to every entity of {@code type} made from now on. */
    public static void add(EntityType<?> type, Holder<Attribute> attribute) {
        ADDED.computeIfAbsent(type, key -> new LinkedHashSet<>()).add(attribute);
    }

    public static List<Holder<Attribute>> getSupplier(EntityType<?> type) {
        List<Holder<Attribute>> supplied = new ArrayList<>(Attributes.LIVING);
        supplied.addAll(ADDED.getOrDefault(type, Set.of()));
        return supplied;
    }
}
