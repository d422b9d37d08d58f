package com.torsarex.gravityshift.dev;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.torsarex.gravityshift.TestGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/**
 * The audit is switched on by properties read once, when the mod boots: mod.xml runs this class
 * alone in a JVM started with {@code -Dgravityshift.mixinAudit=true -Dgravityshift.exitAfterAudit=true}.
 */
class MixinAuditTest {
    @Test
    void auditPassesAtServerStartAndOnTheFirstClientTickThenTheClientStops() {
        assumeTrue(Boolean.getBoolean("gravityshift.exitAfterAudit"), "needs the audit properties");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            TestGame.LOADER.tickClient();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("mixin audit OK (server)"), log::toString);
        assertTrue(log.toString().contains("mixin audit OK (client)"), log::toString);
        assertFalse(Minecraft.getInstance().isRunning());
    }
}
