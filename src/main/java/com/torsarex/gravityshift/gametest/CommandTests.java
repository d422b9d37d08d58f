package com.torsarex.gravityshift.gametest;

import com.mojang.brigadier.tree.CommandNode;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.GravityAttributes;
import com.torsarex.gravityshift.GravityConfig;
import com.torsarex.gravityshift.command.GravityCommand;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/** The `/gravity` command: the self-use opt-out, packet order of the setter, reload propagation. */
final class CommandTests {
    private static final String OTHER_NAME = "gs_other";

    private CommandTests() {}

    /**
     * `/gravity`'s `allowSelfUse` opt-out: it gates only the source-is-target paths. A command that
     * names any other player needs the gamemaster permission regardless; an unpermitted source must
     * fail there and still reach its own gravity.
     */
    static void targetsAlwaysNeedGamemaster(final GameTestHelper helper) {
        final Commands commands = helper.getLevel().getServer().getCommands();
        // ALLOW_SELF_USE.set below needs a loaded spec; checking first turns a missing config into
        // a readable failure.
        Checks.check(helper, GravityConfig.SPEC.isLoaded(), "the server config is loaded");
        final ServerPlayer self = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 3, 0.5));
        final PhysicsArena.MockClient otherClient =
            PhysicsArena.MockClient.join(helper, GameType.CREATIVE, new Vec3(0.5, 3, 3.5), OTHER_NAME);
        final ServerPlayer other = otherClient.player;
        // Pin the value this test depends on and restore the runner's value afterwards.
        final boolean allowSelfUseBefore = GravityConfig.ALLOW_SELF_USE.getAsBoolean();
        try {
            // Pinned on so the self path passes whatever the runner's config holds.
            GravityConfig.ALLOW_SELF_USE.set(true);
            Checks.check(helper, GravityConfig.allowSelfUse(), "allowSelfUse is on for this test");

            // The unpermitted source takes the self path: it is allowed to act on itself.
            final CommandSourceStack unpermitted = self.createCommandSourceStack()
                .withPermission(LevelBasedPermissionSet.forLevel(PermissionLevel.ALL))
                .withSuppressedOutput();
            Checks.check(
                helper,
                !GravityCommand.isGamemaster(unpermitted),
                "the unpermitted source lacks gamemaster permission"
            );
            commands.performPrefixedCommand(unpermitted, "gravity set north");
            Checks.equal(
                helper,
                GravityApi.getOwnGravityDirection(self),
                Direction.NORTH,
                "reachable: with allowSelfUse an unpermitted 'gravity set north' changes the source's own gravity"
            );
            // ...and the same source is stopped one step past itself: naming another player needs
            // the gamemaster permission.
            commands.performPrefixedCommand(unpermitted, "gravity set north " + OTHER_NAME);
            Checks.equal(
                helper,
                GravityApi.getOwnGravityDirection(other),
                Direction.DOWN,
                "the other player's gravity after an unpermitted 'gravity set north <other>'"
            );

            // A gamemaster may target another player; the result closure counts the changed players.
            final int[] result = {-1};
            final CommandSourceStack permitted = self.createCommandSourceStack()
                .withPermission(LevelBasedPermissionSet.GAMEMASTER)
                .withSuppressedOutput()
                .withCallback((success, value) -> result[0] = value);
            commands.performPrefixedCommand(permitted, "gravity set east " + OTHER_NAME);
            Checks.check(
                helper,
                result[0] == 1,
                "permitted 'gravity set east <other>' result: expected 1 player changed, got " + result[0]
            );
            Checks.equal(
                helper,
                GravityApi.getOwnGravityDirection(other),
                Direction.EAST,
                "the other player's gravity after a permitted 'gravity set east <other>'"
            );
            Checks.equal(
                helper,
                GravityApi.getOwnGravityDirection(self),
                Direction.NORTH,
                "the source's own gravity is untouched by a command that names another player"
            );

            // `get` on another player works for a gamemaster; an unpermitted `reset` on another
            // player changes nothing.
            result[0] = -1;
            commands.performPrefixedCommand(permitted, "gravity get " + OTHER_NAME);
            Checks.check(
                helper,
                result[0] == Direction.EAST.get3DDataValue(),
                "permitted 'gravity get <other>' result: expected "
                    + Direction.EAST.get3DDataValue() + " (east), got " + result[0]
            );
            // Set to EAST just above, so an unchanged EAST shows the unpermitted reset did
            // nothing.
            commands.performPrefixedCommand(unpermitted, "gravity reset " + OTHER_NAME);
            Checks.equal(
                helper,
                GravityApi.getOwnGravityDirection(other),
                Direction.EAST,
                "the other player's gravity after an unpermitted 'gravity reset <other>'"
            );

            helper.succeed();
        } finally {
            // Restored in finally so a failed check does not leak the pinned value into later
            // tests.
            GravityConfig.ALLOW_SELF_USE.set(allowSelfUseBefore);
            PlayerTests.leave(helper, self);
            otherClient.leave(helper);
        }
    }

    /**
     * Setting gravity must send the player's gravity attribute before the position packet, so the
     * client knows the new direction before it is moved.
     */
    static void setterSendsAttributeBeforePosition(final GameTestHelper helper) {
        final ServerPlayer player = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 3, 0.5));
        try {
            // Drained so only packets sent by the setter below are inspected.
            SentPackets.drain(player); // discard the packets sent while joining
            Checks.check(
                helper,
                GravityApi.setGravityDirection(player, Direction.EAST),
                "DOWN -> EAST reports a change"
            );
            final List<Packet<?>> sent = SentPackets.drain(player);
            // Find the first attribute packet for this player carrying our attribute at EAST (5.0).
            int attributeIndex = -1;
            // The loop stops at the first match, so attributeIndex is the earliest qualifying index.
            for (int i = 0; i < sent.size() && attributeIndex < 0; i++) {
                if (
                    sent.get(i) instanceof final ClientboundUpdateAttributesPacket packet
                        && packet.getEntityId() == player.getId()
                        && packet.getValues().stream().anyMatch(value ->
                            value.attribute().is(GravityAttributes.GRAVITY_DIRECTION) && value.base() == 5.0)
                ) {
                    attributeIndex = i;
                }
            }
            // Compared against the first position packet; a missing one gives a negative index,
            // checked before the order.
            final int positionIndex = SentPackets.indexOf(sent, ClientboundPlayerPositionPacket.class);
            Checks.check(
                helper,
                attributeIndex >= 0,
                "an attribute packet for the player carrying gravity_direction 5.0 went out, sent "
                    + SentPackets.names(sent)
            );
            Checks.check(helper, positionIndex >= 0, "a position packet went out, sent " + SentPackets.names(sent));
            Checks.check(
                helper,
                attributeIndex < positionIndex,
                "the attribute packet (#" + attributeIndex + ") goes out before the position packet (#"
                    + positionIndex + "), sent " + SentPackets.names(sent)
            );
            helper.succeed();
        } finally {
            PlayerTests.leave(helper, player);
        }
    }

    /**
     * Flipping `allowSelfUse` changes whether `/gravity` passes an unpermitted player's filter, so a
     * tree sent earlier is stale; the resend must send the player a fresh command tree.
     */
    static void configReloadResendsCommandTrees(final GameTestHelper helper) {
        final MinecraftServer server = helper.getLevel().getServer();
        Checks.check(helper, GravityConfig.SPEC.isLoaded(), "the server config is loaded");
        final ServerPlayer player = PlayerTests.joinMockPlayer(helper, new Vec3(0.5, 3, 0.5));
        final boolean allowSelfUseBefore = GravityConfig.ALLOW_SELF_USE.getAsBoolean();
        try {
            // The permission bar alone, so the probe isolates the self-use term the reload flips.
            final CommandSourceStack unpermitted = player.createCommandSourceStack()
                .withPermission(LevelBasedPermissionSet.forLevel(PermissionLevel.ALL));
            final CommandNode<CommandSourceStack> gravity =
                server.getCommands().getDispatcher().getRoot().getChild("gravity");
            Checks.check(helper, gravity != null, "/gravity is registered");

            // Set directly without a reload event, so canUse is probed on the existing node, whose
            // requirement reads the config each call.
            GravityConfig.ALLOW_SELF_USE.set(false);
            Checks.check(
                helper,
                !gravity.canUse(unpermitted),
                "allowSelfUse off: /gravity is filtered out of an unpermitted player's tree"
            );

            // The stale-tree half: a client sent the tree before the flip still holds the filtered
            // tree — only a resend updates it.
            GravityConfig.ALLOW_SELF_USE.set(true);
            Checks.check(
                helper,
                gravity.canUse(unpermitted),
                "reachable: allowSelfUse on lets /gravity through, so a tree sent before the reload is stale"
            );
            // ...and the resend sends a fresh tree.
            SentPackets.drain(player);
            GravityCommand.resendCommandTrees(server);
            final List<Packet<?>> sent = SentPackets.drain(player);
            Checks.check(
                helper,
                SentPackets.indexOf(sent, ClientboundCommandsPacket.class) >= 0,
                "the resend sent the player a command tree, sent " + SentPackets.names(sent)
            );
            helper.succeed();
        } finally {
            GravityConfig.ALLOW_SELF_USE.set(allowSelfUseBefore);
            PlayerTests.leave(helper, player);
        }
    }
}
