// Stand-in for NeoForge's RegisterClientPayloadHandlersEvent (not served by any registry): the
// client's handlers for payload types, by id.
package net.neoforged.neoforge.client.network.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class RegisterClientPayloadHandlersEvent extends Event implements IModBusEvent {
    private static final Map<Identifier, IPayloadHandler<?>> HANDLERS = new LinkedHashMap<>();

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        HANDLERS.put(type.id(), handler);
    }

    /** The handlers registered, by payload id. */
    public static Map<Identifier, IPayloadHandler<?>> handlers() {
        return HANDLERS;
    }
}
