/*
 * Runs /gravity set, get and reset through the server's dispatcher and checks three things: the
 * result of each command, the gravity that GravityApi reports, and the chat lines taken from each
 * player's outgoing packets. Before each test the players already joined are moved out of the
 * player list, so selectors see only this test's players. After each test the scratch players are
 * deopped and removed, and the others are put back. Permission depends on op status and
 * GravityConfig.ALLOW_SELF_USE, which tests restore in finally blocks.
 */
package com.torsarex.gravityshift.command;

import static net.minecraft.core.Direction.DOWN;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.GravityConfig;
import com.torsarex.gravityshift.TestGame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /gravity run through the server's dispatcher; the players stand around x 1100. */
class GravityCommandTest {
    private static final MinecraftServer SERVER = TestGame.SERVER;

    /**
     * Tracks the players this test joined so that leave() can remove them.
     */
    private final TestGame.Scratch scratch = new TestGame.Scratch();
    /** Players that other tests left joined, kept out of the list meanwhile so that @a finds these tests' own. */
    private final List<ServerPlayer> others = new ArrayList<>();

    @BeforeEach
    void setOthersAside() {
        // The server's list is cleared in place, so copying it first is what lets leave() restore
        // those players.
        others.addAll(SERVER.getPlayerList().getPlayers());
        SERVER.getPlayerList().getPlayers().clear();
    }

    @AfterEach
    void leave() {
        // Deopping on removal keeps op status from carrying into a later test that joins the same
        // name.
        scratch.removePlayers(player -> SERVER.deop(player.getGameProfile()));
        SERVER.getPlayerList().getPlayers().addAll(0, others);
    }

    private ServerPlayer join(String name, double x) {
        ServerPlayer player = scratch.join(name);
        // Draining the join packets here leaves chat() seeing only what commands send afterwards.
        TestGame.readPackets(player);
        player.teleportTo(x, 64.0, 0.5);
        return player;
    }

    /** Runs {@code command} as {@code source}: its result, or -1 when it failed. */
    private static int run(CommandSourceStack source, String command) {
        // Starts at -2, so a callback that never fires gives neither a result nor -1.
        int[] result = {-2};
        SERVER.getCommands().performPrefixedCommand(
                source.withCallback((success, value) -> result[0] = success ? value : -1), command);
        return result[0];
    }

    /** The chat lines the player was sent since the last read. */
    private static List<String> chat(ServerPlayer player) {
        // Only system chat packets hold command feedback; other packets are dropped.
        return TestGame.readPackets(player).stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(packet -> ((ClientboundSystemChatPacket) packet).content().getString()).toList();
    }

    private static Direction own(ServerPlayer player) {
        return GravityApi.getOwnGravityDirection(player);
    }

    @Test
    void anOperatorSetsGetsAndResetsItsOwnGravity() {
        ServerPlayer alice = join("alice", 1100.5);
        SERVER.op(alice.getGameProfile());
        CommandSourceStack source = alice.createCommandSourceStack();
        // set returns how many players changed, here 1.
        assertEquals(1, run(source, "/gravity set east"));
        assertEquals(EAST, own(alice));
        assertEquals(List.of("Set your gravity to East"), chat(alice));
        // get returns the direction's 3D data value.
        assertEquals(EAST.get3DDataValue(), run(source, "/gravity get"));
        assertEquals(List.of("Your gravity is East"), chat(alice));
        assertEquals(1, run(source, "/gravity reset"));
        assertEquals(DOWN, own(alice));
        assertEquals(List.of("Reset your gravity to Down"), chat(alice));
    }

    @Test
    void selfUseNeedsGamemasterOrAllowSelfUseAndNamingAPlayerAlwaysGamemaster() {
        ServerPlayer alice = join("alice", 1100.5);
        ServerPlayer bob = join("bob", 1102.5);
        CommandSourceStack plain = alice.createCommandSourceStack();
        // The config value is saved and restored in finally, so other tests see it unchanged.
        boolean before = GravityConfig.ALLOW_SELF_USE.getAsBoolean();
        try {
            GravityConfig.ALLOW_SELF_USE.set(false);
            // Without op and with self-use off, the command fails and gravity stays DOWN.
            assertEquals(-1, run(plain, "/gravity set east"));
            assertEquals(DOWN, own(alice));
            GravityConfig.ALLOW_SELF_USE.set(true);
            assertEquals(1, run(plain, "/gravity set east"));
            assertEquals(EAST, own(alice));
            // With self-use on, naming another player is still refused for set, get and reset.
            assertEquals(-1, run(plain, "/gravity set east bob"));
            assertEquals(-1, run(plain, "/gravity get bob"));
            assertEquals(DOWN, own(bob));
            // bob is set away from DOWN first, so a refused reset is visible as UP staying.
            assertTrue(GravityApi.setGravityDirection(bob, UP));
            assertEquals(-1, run(plain, "/gravity reset bob"));
            assertEquals(UP, own(bob));
        } finally {
            GravityConfig.ALLOW_SELF_USE.set(before);
        }
        // Once alice is an operator, naming bob works.
        SERVER.op(alice.getGameProfile());
        assertEquals(1, run(alice.createCommandSourceStack(), "/gravity set east bob"));
        assertEquals(EAST, own(bob));
    }

    @Test
    void targetsBySelectorOrNameGetTheirMessagesAndTheCountChanged() {
        ServerPlayer alice = join("alice", 1100.5);
        ServerPlayer bob = join("bob", 1103.5);
        ServerPlayer carol = join("carol", 1106.5);
        SERVER.op(alice.getGameProfile());
        CommandSourceStack op = alice.createCommandSourceStack();

        // The sender and the target get differently worded messages.
        assertEquals(1, run(op, "/gravity set north bob"));
        assertEquals(List.of("Set bob's gravity to North"), chat(alice));
        assertEquals(List.of("Your gravity is now North"), chat(bob));
        // bob is north already, so two of the three change; alice ran it and is not told.
        assertEquals(2, run(op, "/gravity set north @a"));
        assertEquals(List.of("Set the gravity of 2 players to North"), chat(alice));
        assertEquals(List.of(), chat(bob));
        assertEquals(List.of("Your gravity is now North"), chat(carol));
        // A target already at the direction does not count, so the result is 0 and the sender is
        // told.
        assertEquals(0, run(op, "/gravity set north @s"));
        assertEquals(List.of("Gravity is already North"), chat(alice));
        assertEquals(1, run(op, "/gravity set up @p"));
        assertEquals(List.of("Set your gravity to Up"), chat(alice));
        // get on another player returns that player's direction value to the sender.
        assertEquals(NORTH.get3DDataValue(), run(op, "/gravity get carol"));
        assertEquals(List.of("carol's gravity is North"), chat(alice));

        // With command feedback off, the sender still gets its line but carol is not told.
        SERVER.getGameRules().set(GameRules.SEND_COMMAND_FEEDBACK, false, SERVER);
        try {
            assertEquals(1, run(op, "/gravity reset carol"));
        } finally {
            SERVER.getGameRules().set(GameRules.SEND_COMMAND_FEEDBACK, true, SERVER);
        }
        assertEquals(List.of("Reset carol's gravity to Down"), chat(alice));
        assertEquals(List.of(), chat(carol));
        assertEquals(DOWN, own(carol));
    }

    @Test
    void theConsoleNeedsTargetsAndAnUnknownDirectionDoesNotParse() throws CommandSyntaxException {
        ServerPlayer bob = join("bob", 1100.5);
        CommandSourceStack console = SERVER.createCommandSourceStack();
        var dispatcher = SERVER.getCommands().getDispatcher();
        // Calling the dispatcher directly surfaces the syntax exception, which run() would report
        // only as -1.
        CommandSyntaxException notPlayer = assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("gravity get", console));
        assertEquals("A player is required to run this command here", notPlayer.getRawMessage().getString());
        // From the console, set and reset without targets fail.
        assertEquals(-1, run(console, "gravity set east"));
        assertEquals(-1, run(console, "gravity reset"));

        assertEquals(1, dispatcher.execute("gravity set east bob", console));
        assertEquals(List.of("Your gravity is now East"), chat(bob));
        // An unknown direction fails to parse, so bob keeps EAST.
        CommandSyntaxException unknown = assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("gravity set sideways bob", console));
        assertEquals("Incorrect argument for command", unknown.getRawMessage().getString());
        assertEquals(EAST, own(bob));
    }
}
