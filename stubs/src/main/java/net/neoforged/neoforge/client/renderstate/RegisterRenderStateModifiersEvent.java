// Stand-in for NeoForge's RegisterRenderStateModifiersEvent (not served by any registry): mods add
// render-state modifiers for avatars.
package net.neoforged.neoforge.client.renderstate;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    private static final List<AvatarRenderStateModifier> AVATAR_MODIFIERS = new ArrayList<>();

    public void registerAvatarEntityModifier(AvatarRenderStateModifier modifier) {
        AVATAR_MODIFIERS.add(modifier);
    }

    /** The avatar modifiers registered, in order. */
    public static List<AvatarRenderStateModifier> avatarModifiers() {
        return AVATAR_MODIFIERS;
    }
}
