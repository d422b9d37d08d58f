/*
 * Drives a ServerPlayer through a simulated client, one tick per step. step first answers any
 * pending server teleport, then runs the physics on the server body, puts the body back where it
 * was, and sends the result as a client position packet before a server tick. walkUntilGravity
 * builds the shared test shape on top of this: land under a starting gravity, turn to a yaw, walk
 * forward until gravity equals the expected direction, then check the teleport that the switch
 * sent.
 */
package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.mixin.ServerGamePacketListenerImplAccessor;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

final class ClientDriver {
    final PhysicsArena.MockClient client;
    final ServerPlayer player;

    private ClientDriver(PhysicsArena.MockClient client) {
        this.client = client;
        this.player = client.player;
    }

    static ClientDriver join(GameTestHelper helper, Vec3 relativeFeet) {
        var client = PhysicsArena.MockClient.join(helper, GameType.SURVIVAL, relativeFeet);
        client.player.connection.markClientLoaded();
        return new ClientDriver(client);
    }

    void leave(GameTestHelper helper) {
        client.leave(helper);
    }

    boolean awaitingTeleport() {
        // Non-null means the server has sent a position packet that the client has not confirmed
        // yet.
        return ((ServerGamePacketListenerImplAccessor) player.connection).gravityshift$getAwaitingPositionFromClient() != null;
    }

    void step(Vec3 input) {
        // A pending teleport is answered before moving: one server tick runs, then the latest
        // teleport is accepted. This way the move below starts from where the server placed the
        // body.
        if (awaitingTeleport()) {
            client.serverTick();
            client.acceptLatestTeleport();
        }

        Vec3 before = player.position();
        PhysicsArena.simulateTick(player, input);
        Vec3 after = player.position();
        boolean onGround = player.onGround();

        // The body is moved back to its start, so the simulated move reaches the server only
        // through the sent position packet.
        player.setPos(before);
        client.sendPosition(after, onGround);
        client.endClientTick();
        client.serverTick();
    }

    static void walkUntilGravity(
            GameTestHelper helper,
            Vec3 relativeFeet,
            Consumer<GameTestHelper> placeBlocks,
            Direction start,
            float yaw,
            Direction expected,
            int maxWalkTicks) {
        PhysicsArena.assertArenaLoaded(helper);
        placeBlocks.accept(helper);
        ClientDriver driver = join(helper, relativeFeet);
        int[] landedAt = {-1};

        PhysicsArena.drive(helper, () -> driver.leave(helper), tick -> {
            ServerPlayer player = driver.player;
            // Joining leaves gravity DOWN, so only other start directions are set through the API.
            if (tick == 0 && start != Direction.DOWN) {
                GravityApi.setGravityDirection(player, start);
            }

            // Landing phase, with no input. The first on-ground tick from tick 2 on is recorded,
            // and the yaw is set with the pitch levelled. Gravity must stay at start until then,
            // and the landing must come before tick 80.
            if (landedAt[0] < 0) {
                driver.step(Vec3.ZERO);
                if (tick >= 2 && player.onGround()) {
                    landedAt[0] = tick;
                    player.setYRot(yaw);
                    player.setXRot(0.0f);
                }
                Checks.check(helper, tick < 80, "landed under " + start + " within 80 ticks, at " + player.position());
                Checks.check(helper, GravityApi.getGravityDirection(player) == start,
                        "still " + start + " while landing, got " + GravityApi.getGravityDirection(player));
                return false;
            }

            // On the switch tick, the server body must sit within 1e-9 of the last teleport sent,
            // and the fitted box must not collide with anything.
            if (GravityApi.getGravityDirection(player) == expected) {
                List<ClientboundPlayerPositionPacket> sent = driver.client.drainPositionPackets();
                Checks.check(helper, !sent.isEmpty(), "the switch sent a teleport");
                Vec3 target = sent.get(sent.size() - 1).change().position();
                Checks.near(helper, player.position(), target, 1e-9, "server body at the teleport target on the switch tick");
                Checks.check(helper, helper.getLevel().noCollision(player, player.getBoundingBox()), "the fitted body is free");
                return true;
            }

            // The walk limit counts from the landing tick. For example, landing on tick 5 with 60
            // allowed fails on tick 65.
            Checks.check(helper, tick - landedAt[0] < maxWalkTicks, "gravity became " + expected + " within "
                    + maxWalkTicks + " walking ticks; is " + GravityApi.getGravityDirection(player) + " at " + player.position());
            driver.step(new Vec3(0.0, 0.0, 1.0));
            return false;
        });
    }
}
