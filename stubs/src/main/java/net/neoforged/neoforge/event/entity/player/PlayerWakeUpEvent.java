// Stand-in for NeoForge's PlayerWakeUpEvent (not served by any registry): a sleeping player wakes.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerWakeUpEvent extends PlayerEvent {
    public PlayerWakeUpEvent(Player player) {
        super(player);
    }
}
