package com.torsarex.gravityshift;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the player-owned {@code gravity_direction} attribute.
 *
 * <p>The attribute's base value is the player's gravity as
 * {@link net.minecraft.core.Direction#get3DDataValue()}. It is added to the player
 * entity type through {@link EntityAttributeModificationEvent}.
 *
 * <p>The attribute is {@code syncable}, so its value is sent to the client, where it
 * is read directly.
 */
public final class GravityAttributes {
    public static final DeferredRegister<Attribute> ATTRIBUTES =
        DeferredRegister.create(Registries.ATTRIBUTE, GravityShift.MODID);

    /**
     * The default of 0.0 is DOWN's data value, so a player who has the attribute but was never
     * changed falls normally.
     */
    public static final Holder<Attribute> GRAVITY_DIRECTION = ATTRIBUTES.register(
        "gravity_direction",
        () -> new RangedAttribute("attribute.name.gravityshift.gravity_direction", 0.0, 0.0, 5.0)
            .setSyncable(true)
            .setSentiment(Attribute.Sentiment.NEUTRAL)
    );

    private GravityAttributes() {
    }

    /** Attaches the attribute to the player entity type. Listens on the mod event bus. */
    static void attachToPlayers(EntityAttributeModificationEvent event) {
        // Without this, getInstance returns null and setGravityDirection always returns false.
        event.add(EntityTypes.PLAYER, GRAVITY_DIRECTION);
    }
}
