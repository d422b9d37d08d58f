// Stand-in for Minecraft's GameRuleTypeVisitor (not served by any registry): visits game rules by type.
package net.minecraft.world.level.gamerules;

public interface GameRuleTypeVisitor {
    default void visitBoolean(GameRule<Boolean> rule) {
    }
}
