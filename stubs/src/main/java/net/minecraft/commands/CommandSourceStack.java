// Stand-in for Minecraft's CommandSourceStack (not served by any registry): who runs a command,
// where, with which rights, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Holds a command's source, position, level, rights, server and entity; each with-method copies
 * the stack with one field changed, and feedback reaches the source unless silent.
 */
public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(() -> Component.translatable("permissions.requires.player").getString());

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final MinecraftServer server;
    private final @Nullable Entity entity;
    private final boolean silent;
    private final CommandResultCallback callback;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, PermissionSet permissions,
                              String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        // textName and displayName are dropped in this stub, unlike Minecraft, which keeps them as
        // the stack's names.
        this(source, worldPosition, level, permissions, server, entity, false,
                CommandResultCallback.EMPTY);
    }

    private CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, PermissionSet permissions,
                               MinecraftServer server,
                               @Nullable Entity entity, boolean silent, CommandResultCallback callback) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissions = permissions;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.callback = callback;
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(source, worldPosition, level, permissions, server, entity,
                silent, callback);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, worldPosition, level, permissions, server, entity,
                true, callback);
    }

    public CommandSourceStack withCallback(CommandResultCallback callback) {
        return new CommandSourceStack(source, worldPosition, level, permissions, server, entity,
                silent, callback);
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public @Nullable ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public CommandResultCallback callback() {
        return callback;
    }

    /**
     * broadcastToAdmins is ignored in this stub, whereas Minecraft also relays the message to
     * admins when it is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) {
            source.sendSystemMessage(message.get());
        }
    }

    public void sendFailure(Component message) {
        if (!silent) {
            source.sendSystemMessage(message);
        }
    }
}
