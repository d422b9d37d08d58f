package com.torsarex.gravityshift;

import com.torsarex.gravityshift.block.GravityBlockContacts;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side event handlers.
 */
public final class GravityEvents {

    /**
     * Players whose gravity resumes at the end of the server tick, after a dismount or wake-up.
     * Weak-keyed: an unprocessed entry vanishes with its player instead of leaking.
     */
    private static final Set<ServerPlayer> RESUMING = Collections.newSetFromMap(new WeakHashMap<>());

    private GravityEvents() {
    }

    /**
     * On death, resets the gravity attribute to {@link Direction#DOWN} unless the
     * keep-gravity-on-death rule is set.
     */
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only a death resets gravity. Clones for any other reason keep the attribute, as do
        // deaths when the keep-gravity-on-death rule is on.
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer newPlayer)
                || GravityGameRules.keepGravityOnDeath(newPlayer.level().getServer())) {
            return;
        }
        AttributeInstance instance = newPlayer.getAttributes().getInstance(GravityAttributes.GRAVITY_DIRECTION);
        if (instance != null) {
            instance.setBaseValue(GravityApi.toAttributeValue(Direction.DOWN));
        }
    }

    /**
     * Restores a gravity direction kept through death on respawn.
     */
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Skipped on leaving the End, which is not a death. A respawn with a stored DOWN needs no
        // placement.
        if (!event.isEndConquered() && event.getEntity() instanceof ServerPlayer respawned
                && GravityApi.getOwnGravityDirection(respawned) != Direction.DOWN) {
            GravityApi.restoreKeptGravity(respawned);
        }
    }

    /**
     * Deferred: gravity resumes after a dismount at the end of the server tick.
     */
    public static void onDismount(EntityMountEvent event) {
        // Deferred because resumeGravity reads the effective direction, which stays DOWN while the
        // player can still count as riding.
        if (event.isDismounting() && event.getEntityMounting() instanceof ServerPlayer player
                && GravityApi.getOwnGravityDirection(player) != Direction.DOWN) {
            RESUMING.add(player);
        }
    }

    /**
     * Deferred: gravity resumes after waking up at the end of the server tick.
     */
    public static void onWakeUp(PlayerWakeUpEvent event) {
        // Queued only if still sleeping when the event fires.
        if (event.getEntity() instanceof ServerPlayer player
                && player.isSleeping() && GravityApi.getOwnGravityDirection(player) != Direction.DOWN) {
            RESUMING.add(player);
        }
    }

    public static void onServerTickEnd(ServerTickEvent.Post event) {
        if (!RESUMING.isEmpty()) {
            // Copy and clear before resuming.
            List<ServerPlayer> players = List.copyOf(RESUMING);
            RESUMING.clear();
            for (ServerPlayer player : players) {
                // Skip players that have been removed from the level.
                if (!player.isRemoved()) {
                    GravityApi.resumeGravity(player);
                }
            }
        }
        // Runs every tick, whether or not anyone resumed.
        GravityBlockContacts.tick(event.getServer());
    }
}
