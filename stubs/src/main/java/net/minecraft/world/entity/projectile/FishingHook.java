// Stand-in for Minecraft's FishingHook (not served by any registry): a bobber cast from its
// owner's eye along the owner's look.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    /**
     * Placed 0.3 blocks in front of the eye and cast along the look at 0.6 blocks a tick, plus a
     * random extra of about 0.5 on each axis.
     */
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityTypes.FISHING_BOBBER, level);
        setOwner(player);
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        double x = player.getX() - Mth.sin(yaw) * 0.3;
        double z = player.getZ() + Mth.cos(yaw) * 0.3;
        snapTo(x, player.getEyeY(), z, player.getYRot(), player.getXRot());
        Vec3 look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        double speed = 0.6 / look.length();
        Vec3 movement = look.multiply(speed + random.triangle(0.5, 0.0103365), speed + random.triangle(0.5, 0.0103365),
                speed + random.triangle(0.5, 0.0103365));
        setDeltaMovement(movement);
        setYRot((float) (Mth.atan2(movement.x, movement.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(movement.y, movement.horizontalDistance()) * Mth.RAD_TO_DEG));
    }
}
