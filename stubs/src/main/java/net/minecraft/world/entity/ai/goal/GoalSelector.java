// Stand-in for Minecraft's GoalSelector (not served by any registry): a mob's goals; the stand-in's
// mobs have none to run.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<Object> goals = new ArrayList<>();

    public void removeAllGoals(Predicate<Object> filter) {
        goals.removeIf(filter);
    }
}
