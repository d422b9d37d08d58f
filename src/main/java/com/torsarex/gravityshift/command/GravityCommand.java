package com.torsarex.gravityshift.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.GravityConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The `/gravity` command. */
public final class GravityCommand {
    /** The gamemaster requirement for commands that target some other player. */
    public static final PermissionCheck GAMEMASTER = new PermissionCheck.Require(Permissions.COMMANDS_GAMEMASTER);

    private GravityCommand() {}

    /** `RegisterCommandsEvent` handler. */
    public static void register(final RegisterCommandsEvent event) {
        event.getDispatcher().register(build());
    }

    /**
     * Resends every command tree when the server config reloads. {@link GravityConfig#allowSelfUse()}
     * decides whether `/gravity` appears in a player's tree, so flipping it leaves connected clients'
     * trees stale until they are resent.
     */
    public static void onConfigReloading(final ModConfigEvent.Reloading event) {
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The spec check keeps reloads of any other config from resending trees, and the null
        // check covers a reload with no running server.
        if (event.getConfig().getSpec() == GravityConfig.SPEC && server != null) {
            // Run the resend on the server thread.
            server.execute(() -> resendCommandTrees(server));
        }
    }

    /** Resends each connected player's command tree so client completions match the current config. */
    public static void resendCommandTrees(final MinecraftServer server) {
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            server.getCommands().sendCommands(player);
        }
    }

    /** Whether `source` has the gamemaster permission needed to target players other than itself. */
    public static boolean isGamemaster(final CommandSourceStack source) {
        return GAMEMASTER.check(source.permissions());
    }

    /** Whether `source` may target itself: the `allowSelfUse` opt-out, or unconditionally a gamemaster. */
    private static boolean canUseOnSelf(final CommandSourceStack source) {
        return isGamemaster(source) || GravityConfig.allowSelfUse();
    }

    private static LiteralArgumentBuilder<CommandSourceStack> build() {
        final LiteralArgumentBuilder<CommandSourceStack> set = Commands.literal("set");
        // One literal per direction, so the client completes the direction names and an unknown
        // name fails to parse.
        for (final Direction direction : Direction.values()) {
            set.then(Commands.literal(direction.getSerializedName())
                .executes(c -> change(c.getSource(), self(c.getSource()), direction, Action.SET))
                .then(Commands.argument("targets", EntityArgument.players())
                    .requires(GravityCommand::isGamemaster)
                    .executes(c -> change(
                        c.getSource(),
                        EntityArgument.getPlayers(c, "targets"),
                        direction,
                        Action.SET))));
        }
        return Commands.literal("gravity")
            .requires(GravityCommand::canUseOnSelf)
            .then(set)
            .then(Commands.literal("get")
                .executes(c -> get(c.getSource(), c.getSource().getPlayerOrException()))
                .then(Commands.argument("target", EntityArgument.player())
                    .requires(GravityCommand::isGamemaster)
                    .executes(c -> get(c.getSource(), EntityArgument.getPlayer(c, "target")))))
            .then(Commands.literal("reset")
                .executes(c -> change(c.getSource(), self(c.getSource()), Direction.DOWN, Action.RESET))
                .then(Commands.argument("targets", EntityArgument.players())
                    .requires(GravityCommand::isGamemaster)
                    .executes(c -> change(
                        c.getSource(),
                        EntityArgument.getPlayers(c, "targets"),
                        Direction.DOWN,
                        Action.RESET))));
    }

    /** The executor of a player-only command when the argument list was omitted. */
    private static List<ServerPlayer> self(final CommandSourceStack source) throws CommandSyntaxException {
        // Throws for a non-player source such as the console, so self forms without targets fail
        // there.
        return List.of(source.getPlayerOrException());
    }

    /** Sets the gravity direction of `targets`, reports the outcome and returns the number of players changed. */
    private static int change(
        final CommandSourceStack source,
        final Collection<ServerPlayer> targets,
        final Direction direction,
        final Action action
    ) {
        // Built once and shared by every message, including the failure one when nothing changed.
        final Component directionName = directionName(direction);
        final List<ServerPlayer> changed = new ArrayList<>();
        for (final ServerPlayer target : targets) {
            // Only players whose direction actually changed are counted; a target already at the
            // direction is skipped silently.
            if (GravityApi.setGravityDirection(target, direction)) {
                changed.add(target);
                // Tell the affected player unless they ran the command themselves, honouring the
                // `sendCommandFeedback` game rule.
                if (
                    source.getEntity() != target
                        && source.getLevel().getGameRules().get(GameRules.SEND_COMMAND_FEEDBACK)
                ) {
                    target.sendSystemMessage(Component.translatable("gravityshift.gravity.changed", directionName));
                }
            }
        }
        // Translation keys follow "commands.gravityshift.<action>...".
        final String prefix = "commands.gravityshift." + action.key;
        // Empty covers both a target list with no change and an empty selector; the failure
        // carries the direction, not a name.
        if (changed.isEmpty()) {
            source.sendFailure(Component.translatable(prefix + ".unchanged", directionName));
        } else if (changed.size() == 1 && source.getEntity() == changed.getFirst()) {
            // A name in the broadcast of the player's own command is noise; address "you" instead.
            source.sendSuccess(() -> Component.translatable(prefix + ".success.self", directionName), true);
        } else if (changed.size() == 1) {
            // Captured outside the lambda because sendSuccess may build the message lazily.
            final Component name = changed.getFirst().getDisplayName();
            source.sendSuccess(() -> Component.translatable(prefix + ".success.single", name, directionName), true);
        } else {
            final int count = changed.size();
            // The count is the changed players, not the targets, e.g. 3 targets with 1 already
            // north gives 2.
            source.sendSuccess(() -> Component.translatable(prefix + ".success.multiple", count, directionName), true);
        }
        // The command result is the number changed, so 0 signals nothing happened.
        return changed.size();
    }

    /**
     * Reports the target's own gravity direction, using the `.riding` wording while the target rides
     * something; returns the direction's 3D data value.
     */
    private static int get(final CommandSourceStack source, final ServerPlayer target) {
        final Direction direction = GravityApi.getOwnGravityDirection(target);
        final Component directionName = directionName(direction);
        // The `.riding` wording is only used when the direction isn't DOWN.
        final String suffix = direction != Direction.DOWN && target.isPassenger() ? ".riding" : "";
        if (source.getEntity() == target) {
            source.sendSuccess(
                () -> Component.translatable("commands.gravityshift.get.self" + suffix, directionName),
                false
            );
        } else {
            final Component name = target.getDisplayName();
            source.sendSuccess(
                () -> Component.translatable("commands.gravityshift.get.single" + suffix, name, directionName),
                false
            );
        }
        // The result value is the direction's 3D data value, which callbacks can read back; DOWN
        // is not told apart from a failure by sign.
        return direction.get3DDataValue();
    }

    private static Component directionName(final Direction direction) {
        return Component.translatable("gravityshift.direction." + direction.getSerializedName());
    }

    /** The action keys the command lang nodes are built from: "commands.gravityshift.<key>...". */
    private enum Action {
        SET("set"),
        RESET("reset");

        private final String key;

        Action(final String key) {
            this.key = key;
        }
    }
}
