// Stand-in for Minecraft's EntityArgument (not served by any registry): a player argument, by name
// or by the selectors @s, @p and @a.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(() -> Component.translatable("argument.entity.notfound.player").getString());
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            new SimpleCommandExceptionType(() -> Component.translatable("argument.player.toomany").getString());

    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, Selector.class).find(context.getSource());
        if (players.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        Collection<ServerPlayer> players = getPlayers(context, name);
        if (players.size() > 1) {
            throw ERROR_NOT_SINGLE_PLAYER.create();
        }
        return players.iterator().next();
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        // Only a name or one of the bare selectors @s, @p and @a gets through; Minecraft's
        // argument also reads other selector types such as @e and @r, and bracketed options such
        // as @a[limit=1].
        if (text.isEmpty() || text.startsWith("@") && !List.of("@s", "@p", "@a").contains(text)) {
            reader.setCursor(start);
            throw CommandSyntaxException.simple("Unknown selector type '" + text + "'", reader);
        }
        if (single && text.equals("@a")) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return new Selector(text);
    }

    /** A parsed player selector, resolved against the source when the command runs. */
    public record Selector(String text) {
        public List<ServerPlayer> find(CommandSourceStack source) {
            List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
            return switch (text) {
                case "@s" -> source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
                case "@a" -> List.copyOf(all);
                case "@p" -> all.stream()
                        .min(Comparator.comparingDouble(player -> player.position().distanceToSqr(source.getPosition())))
                        .map(List::of).orElse(List.of());
                default -> all.stream().filter(player -> player.getGameProfile().name().equalsIgnoreCase(text)).toList();
            };
        }
    }
}
