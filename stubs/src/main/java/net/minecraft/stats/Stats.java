// Stand-in for Minecraft's Stats (not served by any registry): the custom movement statistics.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    /**
     * A bare instance here; in Minecraft this type and its custom stats are registered up front.
     */
    public static final StatType<Identifier> CUSTOM = new StatType<>();
    public static final Identifier WALK_ONE_CM = Identifier.withDefaultNamespace("walk_one_cm");
    public static final Identifier CROUCH_ONE_CM = Identifier.withDefaultNamespace("crouch_one_cm");
    public static final Identifier SPRINT_ONE_CM = Identifier.withDefaultNamespace("sprint_one_cm");
    public static final Identifier SWIM_ONE_CM = Identifier.withDefaultNamespace("swim_one_cm");
    public static final Identifier WALK_ON_WATER_ONE_CM = Identifier.withDefaultNamespace("walk_on_water_one_cm");
    public static final Identifier WALK_UNDER_WATER_ONE_CM = Identifier.withDefaultNamespace("walk_under_water_one_cm");
    public static final Identifier CLIMB_ONE_CM = Identifier.withDefaultNamespace("climb_one_cm");
    public static final Identifier FLY_ONE_CM = Identifier.withDefaultNamespace("fly_one_cm");

    private Stats() {
    }
}
