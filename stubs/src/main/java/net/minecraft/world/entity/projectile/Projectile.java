// Stand-in for Minecraft's Projectile (not served by any registry): a thrown entity with an owner,
// aimed from a rotation and inheriting its shooter's movement, written from what the mod's mixin
// names.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Projectile extends Entity {
    private @Nullable Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    public @Nullable Entity getOwner() {
        return owner;
    }

    /** Sets the velocity along {@code (xd, yd, zd)} at {@code pow}, and the rotation to face it. */
    public void shoot(double xd, double yd, double zd, float pow, float uncertainty) {
        Vec3 movement = new Vec3(xd, yd, zd).normalize().add(
                random.nextGaussian() * 0.0075 * uncertainty,
                random.nextGaussian() * 0.0075 * uncertainty,
                random.nextGaussian() * 0.0075 * uncertainty).scale(pow);
        setDeltaMovement(movement);
        setYRot((float) (Mth.atan2(movement.x, movement.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(movement.y, movement.horizontalDistance()) * Mth.RAD_TO_DEG));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /** Shoots along the look the rotation gives, and adds the shooter's own movement. */
    public void shootFromRotation(Entity source, float xRot, float yRot, float yOffset, float pow, float uncertainty) {
        float xd = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float yd = -Mth.sin((xRot + yOffset) * Mth.DEG_TO_RAD);
        float zd = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        shoot(xd, yd, zd, pow, uncertainty);
        Vec3 sourceMovement = source.getKnownMovement();
        setDeltaMovement(getDeltaMovement().add(sourceMovement.x, source.onGround() ? 0.0 : sourceMovement.y,
                sourceMovement.z));
    }

    public static <T extends Projectile> T spawnProjectileFromRotation(ProjectileFactory<T> factory, ServerLevel level,
                                                                       ItemStack stack, LivingEntity shooter,
                                                                       float yOffset, float pow, float uncertainty) {
        T projectile = factory.create(level, shooter, stack);
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), yOffset, pow, uncertainty);
        level.addFreshEntity(projectile);
        return projectile;
    }

    @FunctionalInterface
    public interface ProjectileFactory<T extends Projectile> {
        T create(ServerLevel level, LivingEntity shooter, ItemStack stack);
    }
}
