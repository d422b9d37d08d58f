// Stand-in for NeoForge's IPayloadContext (not served by any registry): the side a payload arrived on.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
