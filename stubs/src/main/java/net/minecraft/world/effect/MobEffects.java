// Stand-in for Minecraft's MobEffects (not served by any registry): the effects the mod reads.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> SLOW_FALLING = Holder.direct(new MobEffect("slow_falling"));
    public static final Holder<MobEffect> LEVITATION = Holder.direct(new MobEffect("levitation"));

    private MobEffects() {
    }
}
