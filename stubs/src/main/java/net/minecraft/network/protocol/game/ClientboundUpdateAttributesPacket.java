// Stand-in for Minecraft's ClientboundUpdateAttributesPacket (not served by any registry): an
// entity's attribute values, copied when the packet is made.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * Copies each attribute instance's attribute and base value when built; unlike Minecraft's
 * snapshot, it leaves out the instance's modifiers.
 */
public final class ClientboundUpdateAttributesPacket implements Packet<Object> {
    private final int entityId;
    private final List<AttributeSnapshot> attributes;

    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> attributes) {
        this.entityId = entityId;
        this.attributes = attributes.stream()
                .map(instance -> new AttributeSnapshot(instance.getAttribute(), instance.getBaseValue())).toList();
    }

    public int getEntityId() {
        return entityId;
    }

    public List<AttributeSnapshot> getValues() {
        return attributes;
    }

    @Override
    public String toString() {
        return "ClientboundUpdateAttributesPacket[" + entityId + ", " + attributes + "]";
    }

    public record AttributeSnapshot(Holder<Attribute> attribute, double base) {
    }
}
