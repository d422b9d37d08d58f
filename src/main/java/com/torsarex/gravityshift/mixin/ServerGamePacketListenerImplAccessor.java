package com.torsarex.gravityshift.mixin;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the position the server awaits from the client after a teleport.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public interface ServerGamePacketListenerImplAccessor {
    /**
     * The name must match the listener's field exactly; the value may be null, so callers check
     * before use.
     */
    @Accessor("awaitingPositionFromClient")
    @Nullable
    Vec3 gravityshift$getAwaitingPositionFromClient();
}
