/*
 * Checks the roll a player gets on walking off a magnet's top east edge: gravity turns WEST and
 * the body, velocity and look turn with it, one sound plays, and a wrap payload goes out before
 * the attribute update. A second test shows a blocked wrap is dropped and not retried, and that a
 * client without the wrap channel gets no payload. Scratch tracks the player and the magnet so
 * cleanUp undoes both.
 */
package com.torsarex.gravityshift.block;

import static net.minecraft.core.Direction.DOWN;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.TestGame;
import com.torsarex.gravityshift.Vectors;
import com.torsarex.gravityshift.network.MagnetWrapPayload;
import com.torsarex.gravityshift.util.RotationUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Walking off a lone magnet's top edge toward +x; the magnets stand at y 64 around x 1300. */
class MagnetEdgeWrapTest {
    private static final MinecraftServer SERVER = TestGame.SERVER;
    private static final ServerLevel LEVEL = SERVER.overworld();

    private final TestGame.Scratch scratch = new TestGame.Scratch();

    @AfterEach
    void cleanUp() {
        scratch.clear();
    }

    private void set(int x, Block block) {
        scratch.set(new BlockPos(x, 64, 0), block.defaultBlockState());
    }

    /** A player standing on the magnet at {@code magnetX}, facing +x; its client knows the wrap channel if asked. */
    private ServerPlayer joinOnMagnet(int magnetX, boolean wrapChannel) {
        set(magnetX, GravityBlocks.MAGNET_BLOCK.get());
        ServerPlayer player = scratch.join("wrapper");
        if (wrapChannel) {
            // Registers the channel as a client would on login, so the server may send the wrap
            // payload to this player.
            player.connection.getConnection().payloadChannels().add(MagnetWrapPayload.TYPE.id());
        }
        // Drains the join packets and accepts the join teleport before placing the player.
        TestGame.readPackets(player);
        // The feet are put on the middle of the magnet's top at y 65.
        player.teleportTo(magnetX + 0.5, 65.0, 0.5);
        player.setYRot(-90.0F);
        // One tick lets the player settle onto the magnet before walking.
        SERVER.tickServer();
        return player;
    }

    /**
     * Walks toward +x until the gravity changes or the body is airborne past the magnet's east
     * face; what was sent in the last tick.
     */
    private static List<Object> walkOff(ServerPlayer player, double eastFace) {
        List<Object> sent = List.of();
        // Ends on a gravity change, after 40 ticks, or once the player is airborne with the box
        // wholly past the east face, that is, falling off without a wrap.
        for (int tick = 0; tick < 40 && GravityApi.getGravityDirection(player) == DOWN
                && (player.onGround() || player.getBoundingBox().minX < eastFace); tick++) {
            player.zza = 1.0F;
            // Draining before the tick leaves only this tick's packets to be read after it.
            TestGame.readPackets(player);
            SERVER.tickServer();
            sent = TestGame.readPackets(player);
        }
        player.zza = 0.0F;
        // Only the last tick's packets are kept; an empty list if the loop never ran.
        return sent;
    }

    private static int indexOf(List<Object> sent, Class<?> type) {
        for (int i = 0; i < sent.size(); i++) {
            if (type.isInstance(sent.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void walkingOffTheTopEdgeRollsOntoTheSideFaceWithVelocityAndLook() {
        ServerPlayer player = joinOnMagnet(1300, true);
        int sounds = LEVEL.playedSounds().size();
        List<Object> sent = walkOff(player, 1301.0);

        assertEquals(WEST, GravityApi.getGravityDirection(player));
        AABB box = player.getBoundingBox();
        // The rolled body lies along x from 1301 to 1302.8, its 1.8 height now horizontal, and 0.6
        // wide in y and z, within 1/16.
        Vectors.assertVec(new Vec3(1301.0, 64.4, 0.2), box.getMinPosition(), 0.0625);
        Vectors.assertVec(new Vec3(1302.8, 65.0, 0.8), box.getMaxPosition(), 0.0625);
        // The walking speed is expected to have turned with the body, so the player now moves down
        // the face.
        assertTrue(player.getDeltaMovement().y < -0.1, player.getDeltaMovement()::toString);
        Vec3 look = RotationUtil.vecPlayerToWorld(Vec3.directionFromRotation(player.getXRot(), player.getYRot()), WEST);
        // Turned into world space with WEST gravity, the look that was level toward +x points
        // straight down.
        Vectors.assertVec(new Vec3(0.0, -1.0, 0.0), look, 0.02);
        assertEquals(SoundEvents.AMETHYST_BLOCK_RESONATE, LEVEL.playedSounds().getLast().sound());
        assertEquals(sounds + 1, LEVEL.playedSounds().size());

        int payload = indexOf(sent, ClientboundCustomPayloadPacket.class);
        // The payload must come before the attribute update in that tick, so the client knows of
        // the roll before the gravity change arrives.
        assertTrue(payload >= 0 && payload < indexOf(sent, ClientboundUpdateAttributesPacket.class), sent::toString);
        MagnetWrapPayload wrap = (MagnetWrapPayload) ((ClientboundCustomPayloadPacket) sent.get(payload)).payload();
        assertEquals(DOWN, wrap.from());
        assertEquals(WEST, wrap.to());
        // The edge point lies on the east face (x 1301) at the top (y 65), at the player's z of
        // 0.5.
        Vectors.assertVec(new Vec3(1301.0, 65.0, 0.5), wrap.edgePoint(), 1e-6);
    }

    @Test
    void aWrapWithNoRoomIsDroppedAndNotRetriedAndOnlyAClientOnTheChannelIsTold() {
        // The rolled body would lie over x 1311..1312.8, so the stone at 1312 leaves no room and
        // the wrap is dropped.
        ServerPlayer blocked = joinOnMagnet(1310, true);
        set(1312, Blocks.STONE);
        walkOff(blocked, 1311.0);
        assertEquals(DOWN, GravityApi.getGravityDirection(blocked));
        // Set directly, as the position is tracked and cleanUp turns it back to air.
        LEVEL.setBlock(new BlockPos(1312, 64, 0), Blocks.AIR.defaultBlockState(), 3);
        SERVER.tickServer();
        AABB box = blocked.getBoundingBox();
        // Airborne above the magnet's top and not yet past x 1312, the player is still beside the
        // same edge.
        assertTrue(!blocked.onGround() && box.minY > 64.0 && box.minX < 1312.0, box::toString);
        assertEquals(DOWN, GravityApi.getGravityDirection(blocked), "not retried off the same edge");

        ServerPlayer deaf = joinOnMagnet(1320, false);
        List<Object> sent = walkOff(deaf, 1321.0);
        assertEquals(WEST, GravityApi.getGravityDirection(deaf));
        // Without the channel the wrap still happens, but no custom payload is sent.
        assertEquals(-1, indexOf(sent, ClientboundCustomPayloadPacket.class), sent::toString);
    }
}
