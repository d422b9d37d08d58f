// Stand-in for Minecraft's GameRule (not served by any registry): a typed rule with its category,
// argument type, codec, command result and default.
package net.minecraft.world.level.gamerules;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.serialization.Codec;

import java.util.function.ToIntFunction;

import net.minecraft.world.flag.FeatureFlagSet;

public final class GameRule<T> {
    private final GameRuleCategory category;
    private final GameRuleType type;
    private final ArgumentType<T> argument;
    private final VisitorCaller<T> visitorCaller;
    private final Codec<T> codec;
    private final ToIntFunction<T> commandResult;
    private final T defaultValue;
    private final FeatureFlagSet requiredFeatures;

    public GameRule(GameRuleCategory category, GameRuleType type, ArgumentType<T> argument,
                    VisitorCaller<T> visitorCaller, Codec<T> codec, ToIntFunction<T> commandResult, T defaultValue,
                    FeatureFlagSet requiredFeatures) {
        this.category = category;
        this.type = type;
        this.argument = argument;
        this.visitorCaller = visitorCaller;
        this.codec = codec;
        this.commandResult = commandResult;
        this.defaultValue = defaultValue;
        this.requiredFeatures = requiredFeatures;
    }

    public GameRuleCategory category() {
        return category;
    }

    public GameRuleType gameRuleType() {
        return type;
    }

    public ArgumentType<T> argument() {
        return argument;
    }

    public Codec<T> valueCodec() {
        return codec;
    }

    public int getCommandResult(T value) {
        return commandResult.applyAsInt(value);
    }

    public T defaultValue() {
        return defaultValue;
    }

    public FeatureFlagSet requiredFeatures() {
        return requiredFeatures;
    }

    public void callVisitor(GameRuleTypeVisitor visitor) {
        visitorCaller.call(visitor, this);
    }

    @FunctionalInterface
    public interface VisitorCaller<T> {
        void call(GameRuleTypeVisitor visitor, GameRule<T> rule);
    }
}
