// Stand-in for Minecraft's Camera (not served by any registry): the eye the client renders from,
// placed at its entity's eye and turned by its look, written from what the mod's mixin names.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

public class Camera {
    private @Nullable Entity entity;
    private float eyeHeightOld;
    private float eyeHeight;
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public void setEntity(@Nullable Entity entity) {
        this.entity = entity;
        if (entity != null) {
            eyeHeight = entity.getEyeHeight();
            eyeHeightOld = eyeHeight;
        }
    }

    public @Nullable Entity entity() {
        return entity;
    }

    /** Follows the entity for a frame {@code deltaTracker} into the tick. */
    public void update(DeltaTracker deltaTracker) {
        if (entity == null) {
            return;
        }
        float partialTicks = deltaTracker.getGameTimeDeltaPartialTick(true);
        eyeHeightOld = eyeHeight;
        eyeHeight = entity.getEyeHeight();
        alignWithEntity(partialTicks);
        setRotation(entity.getViewYRot(partialTicks), entity.getViewXRot(partialTicks), 0.0F);
    }

    /** The eye above the entity's interpolated feet; a rider takes its vehicle's position. */
    private void alignWithEntity(float partialTicks) {
        double eye = Mth.lerp(partialTicks, eyeHeightOld, eyeHeight);
        if (entity.isPassenger()) {
            setPosition(entity.getVehicle().getPosition(partialTicks).add(0.0, eye, 0.0));
        } else {
            setPosition(Mth.lerp(partialTicks, entity.xo, entity.getX()),
                    Mth.lerp(partialTicks, entity.yo, entity.getY()) + eye,
                    Mth.lerp(partialTicks, entity.zo, entity.getZ()));
        }
    }

    protected void setRotation(float yRot, float xRot, float roll) {
        rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, -roll * Mth.DEG_TO_RAD);
    }

    protected void setPosition(double x, double y, double z) {
        setPosition(new Vec3(x, y, z));
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
