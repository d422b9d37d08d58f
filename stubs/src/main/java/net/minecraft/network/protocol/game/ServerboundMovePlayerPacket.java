// Stand-in for Minecraft's ServerboundMovePlayerPacket (not served by any registry): where the
// client says its player moved to, and whether it stands on ground.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/**
 * A client's reported move: each position getter returns the sent value only when hasPos is set,
 * and each rotation getter only when hasRot is set, else the caller's fallback; Pos sets hasPos
 * alone, PosRot sets both.
 */
public abstract class ServerboundMovePlayerPacket implements Packet<Object> {
    protected final double x;
    protected final double y;
    protected final double z;
    protected final float yRot;
    protected final float xRot;
    protected final boolean onGround;
    protected final boolean horizontalCollision;
    protected final boolean hasPos;
    protected final boolean hasRot;

    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround,
                                          boolean horizontalCollision, boolean hasPos, boolean hasRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
        this.horizontalCollision = horizontalCollision;
        this.hasPos = hasPos;
        this.hasRot = hasRot;
    }

    public double getX(double fallback) {
        return hasPos ? x : fallback;
    }

    public double getY(double fallback) {
        return hasPos ? y : fallback;
    }

    public double getZ(double fallback) {
        return hasPos ? z : fallback;
    }

    public float getYRot(float fallback) {
        return hasRot ? yRot : fallback;
    }

    public float getXRot(float fallback) {
        return hasRot ? xRot : fallback;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public boolean horizontalCollision() {
        return horizontalCollision;
    }

    public boolean hasPosition() {
        return hasPos;
    }

    public static class Pos extends ServerboundMovePlayerPacket {
        public Pos(Vec3 position, boolean onGround, boolean horizontalCollision) {
            super(position.x, position.y, position.z, 0.0F, 0.0F, onGround, horizontalCollision, true, false);
        }
    }

    public static class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(Vec3 position, float yRot, float xRot, boolean onGround, boolean horizontalCollision) {
            super(position.x, position.y, position.z, yRot, xRot, onGround, horizontalCollision, true, true);
        }
    }
}
