package com.torsarex.gravityshift;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * The mod's registered in-game tests, each run through its instance with a helper at its own origin
 * far from the other tests, the server and the helper ticked until it succeeds or its ticks run out.
 * Those in the physics arena, an engine scene that is not written, cannot run here.
 */
class InGameTestsTest {
    private static final Identifier PHYSICS_ARENA = Identifier.fromNamespaceAndPath("gravityshift", "physics_arena");

    @TestFactory
    List<DynamicTest> inGameTests() {
        List<DynamicTest> tests = new ArrayList<>();
        TestGame.LOADER.gameTests().tests().forEach((id, test) -> {
            if (!test.info().structure().equals(PHYSICS_ARENA)) {
                BlockPos origin = new BlockPos(10000 + 100 * tests.size(), 64, 0);
                tests.add(DynamicTest.dynamicTest(id.toString(), () -> run(test, origin)));
            }
        });
        return tests;
    }

    /** Fails with the in-game test's own message if a check of it fails. */
    private static void run(GameTestInstance test, BlockPos origin) {
        GameTestHelper helper = new GameTestHelper(TestGame.SERVER.getLevel(test.info().dimension()), origin);
        test.run(helper);
        int maxTicks = test.info().maxTicks();
        for (int tick = 0; tick < maxTicks && !helper.hasSucceeded(); tick++) {
            TestGame.SERVER.tickServer();
            helper.tick();
        }
        assertTrue(helper.hasSucceeded(), () -> "did not succeed within " + maxTicks + " ticks");
    }
}
