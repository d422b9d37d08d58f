package com.torsarex.gravityshift.client;

/** Reports, and clears, whether the gravity rotation changed since the last call. */
public interface GravityCamera {
    /**
     * A true result clears the flag, so the next call returns false until the rotation changes
     * again.
     */
    boolean gravityshift$consumeGravityRotationChange();
}
