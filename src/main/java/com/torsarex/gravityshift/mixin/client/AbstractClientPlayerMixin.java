/*
 * Attaches one GravityRotationAnimation to each AbstractClientPlayer and returns it through the
 * GravityAnimatedPlayer accessor, so client code can cast a player to that interface to reach its
 * own animation state.
 */
package com.torsarex.gravityshift.mixin.client;

import com.torsarex.gravityshift.client.GravityAnimatedPlayer;
import com.torsarex.gravityshift.client.GravityRotationAnimation;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives every client player the render-side gravity-transition state
 * (see {@link GravityAnimatedPlayer}).
 */
@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin implements GravityAnimatedPlayer {

    /**
     * Built once with the player and final, so the accessor returns the same object for the
     * player's whole life and never null.
     */
    @Unique
    private final GravityRotationAnimation gravityshift$gravityAnimation = new GravityRotationAnimation();

    @Override
    public GravityRotationAnimation gravityshift$getGravityAnimation() {
        return gravityshift$gravityAnimation;
    }
}
