// Stand-in for Minecraft's DamageTypes (not served by any registry): the damage kinds the mod and
// the stand-in name, registered under their ids.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    public static final ResourceKey<DamageType> FALL = register("fall");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("out_of_world");
    public static final ResourceKey<DamageType> FLY_INTO_WALL = register("fly_into_wall");
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill");
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack");

    private DamageTypes() {
    }

    /**
     * Message ids equal the ids here, where several of Minecraft's differ; its types come from
     * data packs instead.
     */
    private static ResourceKey<DamageType> register(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        BuiltInRegistries.DAMAGE_TYPE.register(key.identifier(), new DamageType(name));
        return key;
    }
}
