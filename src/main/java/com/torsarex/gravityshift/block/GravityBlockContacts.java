package com.torsarex.gravityshift.block;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.mixin.ServerGamePacketListenerImplAccessor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jspecify.annotations.Nullable;

/**
 * Reads the gravity blocks a player touches and decides what gravity direction, if any,
 * they should switch to this tick: only faces touched for the first time this tick count, and
 * {@link MagnetEdgeWrap} rolls a player walking off a {@link MagnetBlock}'s edge around onto
 * its side.
 */
public final class GravityBlockContacts {

    /** Per-player state carried between {@link #tick} calls. */
    static final class State {

        /** What the player touched the previous tick — only faces NOT in here count as fresh. */
        Set<GravityContacts.Contact> touchedLastTick = Set.of();

        /**
         * The magnet face the player was last seen standing on, or {@code null}.
         * Set on a tick where they are on the ground; carried forward through airborne ticks.
         */
        GravityContacts.@Nullable Contact magnetFloor;
    }

    /**
     * One entry per player UUID, created lazily by state(). The logout, dimension-change and clone
     * handlers remove entries so old contacts never carry over.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    /** Orders contacts by face, then by position. */
    private static final Comparator<GravityContacts.Contact> ORDER =
            Comparator.comparingInt((GravityContacts.Contact contact) -> contact.face().ordinal())
                    .thenComparingLong(contact -> contact.pos().asLong());

    private GravityBlockContacts() {}

    static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new State());
    }

    /** Polls every player that has not been removed. */
    public static void tick(MinecraftServer server) {
        // Iterates a copy, so a change to the player list during the loop does not disturb
        // iteration.
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            if (player.isRemoved()) continue;
            tickPlayer(player);
        }
    }

    private static void tickPlayer(ServerPlayer player) {
        // Nothing is recorded or switched until the client confirms the teleport, and
        // touchedLastTick keeps its old value meanwhile.
        if (awaitingTeleport(player)) return;

        State state = state(player);
        Set<GravityContacts.Contact> touching = GravityContacts.collect(player.level(), player.getBoundingBox());
        // Fresh contacts are this tick's contacts minus last tick's. A block stood on for twenty
        // ticks is fresh only on the first.
        Set<GravityContacts.Contact> fresh = new LinkedHashSet<>(touching);
        fresh.removeAll(state.touchedLastTick);
        // The baseline moves before every early return below. A face first touched while sneaking
        // is therefore already stale when sneaking stops, and it never fires.
        state.touchedLastTick = touching;

        Direction gravity = GravityApi.getGravityDirection(player);
        // Runs before the exclusion check, so the magnet floor stays current even while the player
        // is sneaking.
        MagnetEdgeWrap.updateFloor(player, state, touching, gravity);
        if (isExcluded(player)) return;

        // A wrap takes precedence; on the tick it happens, fresh contacts are not considered.
        if (MagnetEdgeWrap.tryWrap(player, state, gravity)) return;

        GravityContacts.Contact chosen = choose(player, fresh, gravity);
        if (chosen == null) return;

        Direction target = GravityContacts.target(player.level().getBlockState(chosen.pos()), chosen.face());
        // The sound plays only when the API reports that the switch took place.
        if (target != null && GravityApi.setGravityDirection(player, target)) {
            playSwitchSound(player);
        }
    }

    /** States where no switch may start: sneaking, spectating, dead, or gravity suspended. */
    private static boolean isExcluded(ServerPlayer player) {
        return player.isShiftKeyDown() || player.isSpectator() || !player.isAlive()
                || GravityApi.isGravitySuspended(player);
    }

    /** Whether the connection still waits for the client to confirm a teleport. */
    public static boolean awaitingTeleport(ServerPlayer player) {
        return ((ServerGamePacketListenerImplAccessor) player.connection).gravityshift$getAwaitingPositionFromClient() != null;
    }

    /**
     * Picks the contact whose direction to adopt: a face under the player's feet wins outright;
     * otherwise the face the player was moving into hardest, by movement dotted with the inward
     * normal. Faces with no target, or whose target is the current gravity, are skipped.
     */
    public static GravityContacts.@Nullable Contact choose(ServerPlayer player, Set<GravityContacts.Contact> fresh,
            Direction gravity) {
        // Sorting makes the result independent of set order; on a tie, the lower face ordinal,
        // then the lower packed position, wins.
        List<GravityContacts.Contact> ordered = fresh.stream().sorted(ORDER).toList();

        // Floor: the face pointing against the current gravity.
        Direction up = gravity.getOpposite();
        for (GravityContacts.Contact contact : ordered) {
            // Returned without checking its target. For a magnet floor the target always equals
            // the current gravity, and the caller still passes it to setGravityDirection.
            if (contact.face() == up) return contact;
        }

        Vec3 movement = player.getKnownMovement();
        GravityContacts.Contact best = null;
        double bestInto = Double.NEGATIVE_INFINITY;
        for (GravityContacts.Contact contact : ordered) {
            Direction target = GravityContacts.target(player.level().getBlockState(contact.pos()), contact.face());
            if (target == null || target == gravity) continue;
            Direction face = contact.face();
            // The inward normal is minus the face's step. Moving (0, -0.3, 0) into an UP face
            // gives into = 0.3. Moving away gives a negative value, which can still win because
            // bestInto starts at negative infinity.
            double into = -(movement.x * face.getStepX()
                    + movement.y * face.getStepY()
                    + movement.z * face.getStepZ());
            // A later contact must beat the best by more than 1e-9, so near-ties keep the earlier
            // contact in ORDER.
            if (into > bestInto + 1.0e-9) {
                best = contact;
                bestInto = into;
            }
        }
        return best;
    }

    /**
     * Re-baselines a player whose body was just placed somewhere new: the old contact state
     * and magnet floor belong to where they used to stand.
     */
    public static void afterBodyPlaced(ServerPlayer player) {
        State state = state(player);
        // Faces touched at the new spot are recorded as already touched, so they do not count as
        // fresh on the next tick.
        state.touchedLastTick = GravityContacts.collect(player.level(), player.getBoundingBox());
        // Cleared so no wrap can start from a magnet near the old position.
        state.magnetFloor = null;
    }

    /** The sound played when a block switches the player's gravity. */
    public static void playSwitchSound(ServerPlayer player) {
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    public static void onClone(PlayerEvent.Clone event) {
        // Removes the original's UUID; the new player gets a blank State on its first tick.
        STATES.remove(event.getOriginal().getUUID());
    }
}
