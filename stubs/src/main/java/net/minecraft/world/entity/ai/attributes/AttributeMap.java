// Stand-in for Minecraft's AttributeMap (not served by any registry): an entity's attribute
// instances, created from its type's defaults.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

import org.jspecify.annotations.Nullable;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(Collection<Holder<Attribute>> supplied, Consumer<Holder<Attribute>> onUpdated) {
        for (Holder<Attribute> attribute : supplied) {
            instances.put(attribute.value(),
                    new AttributeInstance(attribute, instance -> onUpdated.accept(instance.getAttribute())));
        }
    }

    public @Nullable AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute.value());
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute.value());
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        }
        // Only the clamped base value, since these instances carry no modifiers; in Minecraft an
        // attribute's modifiers also change the value read here.
        return instance.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        }
        return instance.getBaseValue();
    }

    public Collection<AttributeInstance> getAttributes() {
        return instances.values();
    }

    /** Copies every base value of {@code other} this map also has. */
    public void assignBaseValues(AttributeMap other) {
        for (AttributeInstance instance : other.instances.values()) {
            AttributeInstance own = instances.get(instance.getAttribute().value());
            if (own != null) {
                own.setBaseValue(instance.getBaseValue());
            }
        }
    }
}
