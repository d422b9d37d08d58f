// Stand-in for NeoForge's CommonHooks (not served by any registry): posts the knockback event.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    public static LivingKnockBackEvent onLivingKnockBack(LivingEntity target, float strength, double ratioX,
                                                         double ratioZ) {
        return NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(target, strength, ratioX, ratioZ));
    }
}
