// Stand-in for Minecraft's BedRule (not served by any registry): when beds let players sleep.
package net.minecraft.world.attribute;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public record BedRule(Rule canSleep, Rule canSetSpawn, boolean explodes, boolean usesDefault,
                      Optional<Component> errorMessage) {
    /** Why sleeping is refused in {@code level}, or empty if it is allowed. */
    public Optional<Player.BedSleepingProblem> problemFor(Level level) {
        return canSleep == Rule.NEVER ? Optional.of(Player.BedSleepingProblem.NOT_POSSIBLE_NOW) : Optional.empty();
    }

    public enum Rule {
        ALWAYS,
        WHEN_DARK,
        NEVER
    }
}
