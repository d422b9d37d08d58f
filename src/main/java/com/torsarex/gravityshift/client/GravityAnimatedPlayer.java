package com.torsarex.gravityshift.client;

/** Gives client players access to their rotation animation state. */
public interface GravityAnimatedPlayer {
    /**
     * The returned tracker is stateful: both sampling it and announcing a roll change it.
     */
    GravityRotationAnimation gravityshift$getGravityAnimation();
}
