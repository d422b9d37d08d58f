package com.torsarex.gravityshift;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.level.gamerules.GameRuleType;
import net.minecraft.world.level.gamerules.GameRuleTypeVisitor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers custom game rules for the gravity system.
 *
 * <p>Current rules:
 * <ul>
 *   <li>{@code keep_gravity_on_death}: whether a player keeps their gravity direction when
 *       they respawn (default {@code true}).</li>
 * </ul>
 */
public final class GravityGameRules {
    /** The DeferredRegister, for {@code GAME_RULES.register(eventBus)} from the mod initializer. */
    public static final DeferredRegister<GameRule<?>> GAME_RULES = DeferredRegister.create(Registries.GAME_RULE, GravityShift.MODID);

    /**
     * When {@code true} (the default) a player keeps their gravity direction across death.
     */
    public static final DeferredHolder<GameRule<?>, GameRule<Boolean>> KEEP_GRAVITY_ON_DEATH = GAME_RULES.register(
        "keep_gravity_on_death",
        () -> new GameRule<>(
            GameRuleCategory.PLAYER,
            GameRuleType.BOOL,
            BoolArgumentType.bool(),
            GameRuleTypeVisitor::visitBoolean,
            Codec.BOOL,
            value -> value ? 1 : 0,
            true,
            FeatureFlagSet.of()
        )
    );

    private GravityGameRules() { }

    /**
     * Returns the current value of the {@code keep_gravity_on_death} rule for {@code server}.
     *
     * @param server the server
     * @return {@code true} if players keep their gravity across death, {@code false} if it
     *         is reset to {@link net.minecraft.core.Direction#DOWN}
     */
    public static boolean keepGravityOnDeath(MinecraftServer server) {
        // This must not be called before the game rule registry has been populated, since get() on
        // the holder needs the registered rule.
        return server.getGameRules().get(KEEP_GRAVITY_ON_DEATH.get());
    }
}
