// Stand-in for Minecraft's BlocksAttacks (not served by any registry): an item that blocks hits:
// after a raise delay, the damage from within a reduction's angle of the holder's look is reduced.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, List<DamageReduction> damageReductions,
                            ItemDamageFunction itemDamage, Optional<Identifier> bypassedBy,
                            Optional<Identifier> blockSound, Optional<Identifier> disableSound) {
    /** A shield: raised after a quarter second, it takes all the damage from within 90 degrees. */
    public static final BlocksAttacks SHIELD = new BlocksAttacks(0.25F, 1.0F,
            List.of(new DamageReduction(90.0F, 0.0F, 1.0F)), new ItemDamageFunction(3.0F, 1.0F, 1.0F),
            Optional.empty(), Optional.empty(), Optional.empty());

    /** The damage taken off a hit arriving {@code angle} radians off the look. */
    public float resolveBlockedDamage(float damage, double angle) {
        float blocked = 0.0F;
        for (DamageReduction reduction : damageReductions) {
            blocked += reduction.resolve(damage, angle);
        }
        return Math.min(blocked, damage);
    }

    public record DamageReduction(float horizontalBlockingAngle, float base, float factor) {
        public float resolve(float damage, double angle) {
            return angle <= Math.toRadians(horizontalBlockingAngle) ? Math.min(base + factor * damage, damage) : 0.0F;
        }
    }

    public record ItemDamageFunction(float threshold, float base, float factor) {
    }
}
