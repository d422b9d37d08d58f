// Stand-in for Minecraft's GameTestAssertException (not served by any registry): a failed check in
// an in-game test.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
