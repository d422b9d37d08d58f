package com.torsarex.gravityshift.client;

import com.torsarex.gravityshift.util.RotationUtil;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Client-side rotation animation tracker for a single player.
 *
 * <p>Interpolates the render rotation from the old gravity orientation to the new one over a
 * short duration, or plays a roll about an edge when one was announced in advance.
 */
public final class GravityRotationAnimation {
    /** Duration of the ordinary gravity rotation fade. */
    static final long DURATION_NANOS = 600_000_000L;

    /**
     * These are mutable and reused across fades; GravityPose copies them before keeping them.
     */
    private final Quaternionf startRotation = new Quaternionf();
    private final Quaternionf targetRotation = new Quaternionf();
    private @Nullable Direction targetDirection;
    private long startTimeNanos;

    /** Duration of the orientation roll about an edge at the end of a magnet wrap. */
    static final long ROLL_NANOS = 300_000_000L;

    /** How long an announced but unconsumed roll survives before it is discarded. */
    static final long PENDING_ROLL_NANOS = 1_000_000_000L;

    /** A roll announced by the server, waiting for the matching gravity change. */
    private @Nullable PendingRoll pendingRoll;

    /** The running roll, if any. */
    private @Nullable Roll roll;

    /** Advance signal for an imminent gravity change that rolls about an edge. */
    private record PendingRoll(Vec3 edgePoint, Direction from, Direction to, Vec3 oldFeet, long armedNanos) {}

    /** A running roll, started when the announced gravity change arrived. */
    private record Roll(Vec3 edgePoint, Direction from, Direction to,
                        Vec3 oldFeet, Vec3 newFeet0, long startNanos) {}

    /**
     * Announces that gravity is about to change from {@code from} to {@code to} by rolling
     * about {@code edgePoint}.
     */
    public void expectRoll(Vec3 edgePoint, Direction from, Direction to, Vec3 oldFeet) {
        pendingRoll = new PendingRoll(edgePoint, from, to, oldFeet, System.nanoTime());
    }

    /**
     * Combined rotation pose, or null when no transform is needed. Also consumes a pending
     * roll; see {@link #pendingRoll}.
     *
     * @param gravity current gravity direction
     * @param entityHeight entity bbHeight (for rotation pivot)
     * @param currentFeet current feet position
     */
    public @Nullable GravityPose sample(Direction gravity, long nowNanos, float entityHeight, Vec3 currentFeet) {
        // Uses System.nanoTime rather than nowNanos because armedNanos came from that clock. An
        // announcement not matched within one second is dropped.
        if (pendingRoll != null && System.nanoTime() - pendingRoll.armedNanos() > PENDING_ROLL_NANOS) {
            pendingRoll = null;
        }
        // This runs before getRotation, which would otherwise start an ordinary fade for the same
        // change.
        if (targetDirection != null && gravity != targetDirection) {
            PendingRoll pending = pendingRoll;
            pendingRoll = null;
            // Both ends must match the tracked change. Otherwise the announcement is discarded,
            // any running roll stops, and getRotation starts a normal fade.
            if (pending != null && pending.to() == gravity && pending.from() == targetDirection) {
                // the roll replaces the fade: settle the fade on the new orientation at once
                targetRotation.set(RotationUtil.getPlayerToWorldQuaternion(gravity));
                startRotation.set(targetRotation);
                targetDirection = gravity;
                // Backdating by a full duration makes the fade read as already settled.
                startTimeNanos = nowNanos - DURATION_NANOS;
                // newFeet0 records the feet position at the moment the new gravity was first seen.
                roll = new Roll(pending.edgePoint(), pending.from(), pending.to(),
                        pending.oldFeet(), currentFeet, nowNanos);
            } else {
                roll = null;
            }
        }

        Roll running = roll;
        if (running != null) {
            long elapsed = nowNanos - running.startNanos();
            if (elapsed < ROLL_NANOS) {
                // This guards against nowNanos falling before the roll start, which would give
                // negative progress.
                float s = elapsed <= 0 ? 0f : smooth(elapsed / (float) ROLL_NANOS);
                return rollPose(running, s);
            }
            roll = null;
        }

        Quaternionf rotation = getRotation(gravity, nowNanos);
        boolean settled = nowNanos - startTimeNanos >= DURATION_NANOS;
        // A settled fade under DOWN is the untransformed pose, so no pose is returned.
        if (settled && gravity == Direction.DOWN) {
            return null;
        }
        // pivot at half height only while the fade runs
        return new GravityPose(rotation, targetRotation, settled ? 0f : entityHeight / 2f);
    }

    /**
     * Returns the eased render rotation towards playerToWorld(gravity), starting a new fade when
     * the direction changes.
     */
    public Quaternionf getRotation(Direction gravity, long nowNanos) {
        if (targetDirection == null) {
            // first setup: snap to the current rotation, no animation
            targetRotation.set(RotationUtil.getPlayerToWorldQuaternion(gravity));
            startRotation.set(targetRotation);
            targetDirection = gravity;
            // This is backdated like the roll case, so the first sample shows the target with no
            // animation.
            startTimeNanos = nowNanos - DURATION_NANOS;
            return new Quaternionf(targetRotation);
        }
        if (gravity != targetDirection) {
            // gravity just changed: interpolate from the current render value to the new target
            Quaternionf currentRender = interpolate(nowNanos);
            startRotation.set(currentRender);
            targetRotation.set(RotationUtil.getPlayerToWorldQuaternion(gravity));
            targetDirection = gravity;
            startTimeNanos = nowNanos;
        }
        return interpolate(nowNanos);
    }

    /** Interpolates from startRotation to targetRotation based on elapsed time. */
    private Quaternionf interpolate(long nowNanos) {
        long elapsed = nowNanos - startTimeNanos;
        if (elapsed >= DURATION_NANOS) {
            return new Quaternionf(targetRotation);
        }
        if (elapsed <= 0L) {
            return new Quaternionf(startRotation);
        }
        float progress = elapsed / (float) DURATION_NANOS;
        // Eased progress: 0.25 becomes 0.15625 and 0.5 stays 0.5.
        return new Quaternionf(startRotation).slerp(targetRotation, smooth(progress));
    }

    /**
     * The roll pose at eased progress {@code s}: a partial quarter turn about the edge, with a
     * feet offset that follows the rotated old feet and reaches zero at {@code s = 1}.
     */
    private static GravityPose rollPose(Roll roll, float s) {
        // r is the whole quarter turn; q grows from identity to r as s goes from 0 to 1.
        Quaternionf r = RotationUtil.quarterTurnQuaternion(roll.from(), roll.to());
        Quaternionf q = new Quaternionf().slerp(r, s);
        Quaternionf gOld = RotationUtil.getPlayerToWorldQuaternion(roll.from());
        Quaternionf gNew = RotationUtil.getPlayerToWorldQuaternion(roll.to());
        // K = gOld^-1 * r^-1 * gNew, so that eased equals gNew at s = 1
        Quaternionf k = new Quaternionf(gOld).conjugate()
                .mul(new Quaternionf(r).conjugate()).mul(gNew);
        // At s = 0 this equals r^-1 * gNew. At s = 1 it equals gNew.
        Quaternionf eased = new Quaternionf(q).mul(gOld).mul(k);

        Vec3 e = roll.edgePoint();
        Vec3 fromEdge = roll.oldFeet().subtract(e);
        Vec3 rotatedNow = e.add(RotationUtil.vecPlayerToWorld(fromEdge, q));
        Vec3 rotatedEnd = e.add(RotationUtil.quarterTurn(fromEdge, roll.from(), roll.to()));
        // At s = 0 the offset is oldFeet - newFeet0, so the model starts where the feet were. The
        // subtracted term grows linearly to remove the remaining difference by s = 1.
        Vec3 offset = rotatedNow.subtract(roll.newFeet0())
                .subtract(rotatedEnd.subtract(roll.newFeet0()).scale(s));

        return new GravityPose(eased, gNew, 0f, offset);
    }

    /** Smooth-step (cubic Hermite): zero velocity at both ends. */
    private static float smooth(float progress) {
        // For example, 0.25 gives 0.0625 * 2.5 = 0.15625.
        return progress * progress * (3.0f - 2.0f * progress);
    }
}
