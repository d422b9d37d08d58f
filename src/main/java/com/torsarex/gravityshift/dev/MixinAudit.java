package com.torsarex.gravityshift.dev;

import com.torsarex.gravityshift.GravityShift;

import net.neoforged.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.MixinEnvironment;

/**
 * Developer-only SpongePowered mixin audit. It is off on a production runtime and only turns on with
 * `-Dgravityshift.mixinAudit=true`; `-Dgravityshift.exitAfterAudit=true` asks for an exit right
 * after the audit.
 */
public final class MixinAudit {
    /** True only when the system property is `true`, and never on a production runtime. */
    public static final boolean ENABLED =
        !FMLEnvironment.isProduction() && Boolean.getBoolean("gravityshift.mixinAudit");

    /** True when the `gravityshift.exitAfterAudit` system property is `true`. */
    public static final boolean EXIT_AFTER = Boolean.getBoolean("gravityshift.exitAfterAudit");

    private MixinAudit() {}

    /** Runs the mixin audit and logs the side it ran on. */
    public static void run(final String side) {
        // Throws if an audit fails, so the log line only appears after a passing audit.
        MixinEnvironment.getCurrentEnvironment().audit();
        GravityShift.LOGGER.info("[gravityshift] mixin audit OK ({})", side);
    }
}
