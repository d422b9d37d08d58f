// Stand-in for Minecraft's GameRules (not served by any registry): a server's rule values, the
// default where none was set.
package net.minecraft.world.level.gamerules;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;

import org.jspecify.annotations.Nullable;

public class GameRules {
    public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = new GameRule<>(GameRuleCategory.CHAT,
            GameRuleType.BOOL, BoolArgumentType.bool(), GameRuleTypeVisitor::visitBoolean, Codec.BOOL,
            value -> value ? 1 : 0, true, FeatureFlagSet.of());

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value, @Nullable MinecraftServer server) {
        // The server argument is ignored here, so nothing hears of the change; Minecraft passes
        // the new value on to the given server.
        values.put(rule, value);
    }
}
