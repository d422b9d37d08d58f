// Stand-in for Minecraft's DamageSources (not served by any registry): the damage sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Makes a new source on each call; Minecraft builds these once from the level's registries.
     */
    private DamageSource source(ResourceKey<DamageType> type) {
        return new DamageSource(BuiltInRegistries.DAMAGE_TYPE.getOrThrow(type));
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource flyIntoWall() {
        return source(DamageTypes.FLY_INTO_WALL);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource(BuiltInRegistries.DAMAGE_TYPE.getOrThrow(DamageTypes.PLAYER_ATTACK), attacker, attacker);
    }
}
