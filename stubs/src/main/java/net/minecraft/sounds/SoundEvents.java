// Stand-in for Minecraft's SoundEvents (not served by any registry): the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_RESONATE =
            new SoundEvent(Identifier.withDefaultNamespace("block.amethyst_block.resonate"));

    private SoundEvents() {
    }
}
