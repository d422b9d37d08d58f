package com.torsarex.gravityshift;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for the mod.
 *
 * <p>Decides whether players may use {@code /gravity} on themselves without operator
 * permission.
 */
public final class GravityConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The default is false, so self-use needs an explicit opt-in.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_SELF_USE = BUILDER
        .comment(
            "Let any player run /gravity on themselves without operator permission.",
            "Targeting other players always needs permission level 2 (gamemaster), the level /gamemode uses."
        )
        .translation("gravityshift.configuration.allowSelfUse")
        .define("allowSelfUse", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private GravityConfig() {
    }

    /**
     * @return whether players may change their own gravity without being operators;
     *         {@code false} while the config is not loaded
     */
    public static boolean allowSelfUse() {
        // The isLoaded check avoids reading the value before the config exists, for example early
        // in startup or on a client that has not yet received the synced config.
        return SPEC.isLoaded() && ALLOW_SELF_USE.getAsBoolean();
    }
}
