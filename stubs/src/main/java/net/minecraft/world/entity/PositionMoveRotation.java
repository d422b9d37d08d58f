// Stand-in for Minecraft's PositionMoveRotation (not served by any registry): a position,
// velocity and rotation carried by a teleport, and how relative fields combine with the current ones.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.world.phys.Vec3;

public record PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) {
    public static PositionMoveRotation of(Entity entity) {
        return new PositionMoveRotation(entity.position(), entity.getKnownMovement(), entity.getYRot(),
                entity.getXRot());
    }

    /** {@code change} applied to {@code current}: relative fields are added, the others replace. */
    public static PositionMoveRotation calculateAbsolute(PositionMoveRotation current, PositionMoveRotation change,
                                                         Set<Relative> relatives) {
        Vec3 position = new Vec3(
                (relatives.contains(Relative.X) ? current.position.x : 0.0) + change.position.x,
                (relatives.contains(Relative.Y) ? current.position.y : 0.0) + change.position.y,
                (relatives.contains(Relative.Z) ? current.position.z : 0.0) + change.position.z);
        float yRot = (relatives.contains(Relative.Y_ROT) ? current.yRot : 0.0F) + change.yRot;
        float xRot = (relatives.contains(Relative.X_ROT) ? current.xRot : 0.0F) + change.xRot;
        Vec3 delta = new Vec3(
                (relatives.contains(Relative.DELTA_X) ? current.deltaMovement.x : 0.0) + change.deltaMovement.x,
                (relatives.contains(Relative.DELTA_Y) ? current.deltaMovement.y : 0.0) + change.deltaMovement.y,
                (relatives.contains(Relative.DELTA_Z) ? current.deltaMovement.z : 0.0) + change.deltaMovement.z);
        return new PositionMoveRotation(position, delta, yRot, xRot);
    }
}
