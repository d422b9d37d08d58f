// Stand-in for Minecraft's Mob (not served by any registry): a living entity with goal selectors.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
