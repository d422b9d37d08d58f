package com.torsarex.gravityshift.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.GravityGameRules;
import com.torsarex.gravityshift.TestGame;
import com.torsarex.gravityshift.network.MagnetWrapPayload;
import com.torsarex.gravityshift.util.RotationUtil;

import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

import org.apache.commons.lang3.tuple.Pair;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The client's jobs, run through the woven stand-in client fed by the server's packets. */
class ClientJobsTest {
    private static final double EPSILON = 1.0E-4;

    /** A server player joined near x 3000, and the client logged in as it. */
    private static final class Client implements AutoCloseable {
        ServerPlayer server = TestGame.join();
        final ClientPacketListener listener = new ClientPacketListener(Minecraft.getInstance(), server.getGameProfile());

        Client(Vec3 feet, float yaw) {
            // As on login, the client tells the server which payloads it has handlers for.
            server.connection.getConnection().payloadChannels()
                    .addAll(RegisterClientPayloadHandlersEvent.handlers().keySet());
            listener.handleLogin(server.getId(), server.level().dimension());
            server.connection.teleport(feet.x, feet.y, feet.z, yaw, 0.0F);
            receive();
        }

        LocalPlayer player() {
            return Minecraft.getInstance().player;
        }

        /** Hands the client every packet the server sent it. */
        void receive() {
            EmbeddedChannel channel = (EmbeddedChannel) server.connection.getConnection().channel();
            for (Object packet; (packet = channel.readOutbound()) != null; ) {
                listener.handle((Packet<?>) packet);
            }
        }

        void setGravity(Direction direction) {
            assertTrue(GravityApi.setGravityDirection(server, direction));
            receive();
        }

        void moveTo(Vec3 feet) {
            server.connection.teleport(feet.x, feet.y, feet.z, server.getYRot(), server.getXRot());
            receive();
        }

        /** An edge roll announced to the client alone, with no gravity change sent after it. */
        void announce(Direction from, Direction to) {
            listener.handle(new ClientboundCustomPayloadPacket(new MagnetWrapPayload(player().position(), from, to)));
        }

        void respawn(boolean keepAllPlayerData, Entity.RemovalReason reason) {
            server = TestGame.SERVER.getPlayerList().respawn(server, keepAllPlayerData, reason);
            receive();
        }

        @Override
        public void close() {
            TestGame.SERVER.getPlayerList().remove(server);
        }
    }

    private static Camera frame() {
        Minecraft.getInstance().renderFrame(1.0F);
        return Minecraft.getInstance().getCamera();
    }

    /** The camera's rotation beyond {@code look}, the rotation it had with gravity down. */
    private static Quaternionf turn(Camera camera, Quaternionf look) {
        return new Quaternionf(camera.rotation()).mul(new Quaternionf(look).conjugate());
    }

    private static double angle(Quaternionf rotation) {
        return 2.0 * Math.acos(Math.min(1.0, Math.abs(rotation.w())));
    }

    private static double smooth(double progress) {
        return progress * progress * (3.0 - 2.0 * progress);
    }

    private static void assertVec(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < EPSILON, () -> "expected " + expected + ", got " + actual);
    }

    /** Where the model's own up pointed when the avatar was last drawn. */
    private static Vec3 modelUp() {
        Vector3f up = Minecraft.getInstance().getAvatarRenderer().lastModelPose().transformDirection(new Vector3f(0, 1, 0));
        return new Vec3(up.x, up.y, up.z);
    }

    @Test
    void wrapPayloadRollsTheViewAboutTheEdgeWhenTheAnnouncedChangeArrives() throws InterruptedException {
        Vec3 feet = new Vec3(3000.5, 65.0, 0.5);
        try (Client client = new Client(feet, 0.0F)) {
            frame();
            // Off the north edge of a block's top face onto its north face: gravity turns south.
            AABB rolledBody = new AABB(3000.2, 64.2, -1.8, 3000.8, 64.8, 0.0);
            assertTrue(GravityApi.wrapGravity(client.server, Direction.SOUTH, rolledBody, Vec3.ZERO, 0.0F, 0.0F,
                    new Vec3(3000.5, 65.0, 0.0)));
            client.receive();
            Vec3 newFeet = client.player().position();
            assertEquals(Direction.SOUTH, GravityApi.getGravityDirection(client.player()));

            // The roll starts from the old eye, though the feet have already moved onto the face.
            assertVec(feet.add(0.0, 1.62, 0.0), frame().position());
            Thread.sleep(GravityRotationAnimation.ROLL_NANOS / 1_000_000L + 20L);
            // Once rolled, the eye sits along the new up, north of the new feet.
            assertVec(newFeet.add(0.0, 0.0, -1.62), frame().position());
        }
    }

    @Test
    void plainChangeFadesTheCameraAndEachTurnRefreshesTheSectionsOnce() throws InterruptedException {
        try (Client client = new Client(new Vec3(3010.5, 65.0, 0.5), 30.0F)) {
            Camera camera = frame();
            Quaternionf look = new Quaternionf(camera.rotation());
            Vec3 oldEye = camera.position();
            client.setGravity(Direction.UP);
            Vec3 feet = client.player().position();

            long beforeStart = System.nanoTime();
            frame();
            long afterStart = System.nanoTime();
            // The fade starts from the view as it was: not turned yet, the eye in place.
            assertEquals(0.0, angle(turn(camera, look)), 1.0E-3);
            assertVec(oldEye, camera.position());

            Thread.sleep(150L);
            long beforeMid = System.nanoTime();
            frame();
            long afterMid = System.nanoTime();
            // Partway the turn follows the smooth step of the time since the fade began.
            double duration = GravityRotationAnimation.DURATION_NANOS;
            double angle = angle(turn(camera, look));
            double least = Math.PI * smooth((beforeMid - afterStart) / duration);
            double most = Math.PI * smooth((afterMid - beforeStart) / duration);
            assertTrue(angle > least - 1.0E-3 && angle < most + 1.0E-3, () -> angle + " not in " + least + ".." + most);

            while (System.nanoTime() - afterStart < GravityRotationAnimation.DURATION_NANOS + 10_000_000L) {
                Thread.sleep(10L);
            }
            LevelExtractor extractor = Minecraft.getInstance().getLevelExtractor();
            int refreshes = extractor.sectionRefreshes();
            frame();
            // Settled: the whole view is turned by the gravity rotation, the eye along the local up.
            Quaternionf gravity = RotationUtil.getPlayerToWorldQuaternion(Direction.UP);
            assertTrue(RotationUtil.isIdentityRotation(turn(camera, look).mul(gravity.conjugate())));
            assertVec(feet.add(0.0, -1.62, 0.0), camera.position());
            assertEquals(refreshes + 1, extractor.sectionRefreshes());
            frame();
            assertEquals(refreshes + 1, extractor.sectionRefreshes(), "an unturned camera refreshes nothing");
        }
    }

    @Test
    void anAnnouncedRollThatNoMatchingChangeFollowsIsDropped() throws InterruptedException {
        Vec3 start = new Vec3(3020.5, 65.0, 0.5);
        try (Client client = new Client(start, 0.0F)) {
            frame();
            // A roll to east announced, then a move, then a change to south: a plain fade, so the
            // eye stays where it is instead of jumping back to where the roll was announced.
            client.announce(Direction.DOWN, Direction.EAST);
            client.moveTo(start.add(0.0, 0.0, 3.0));
            Vec3 eye = frame().position();
            client.setGravity(Direction.SOUTH);
            assertVec(eye, frame().position());

            // A matching roll announced, but the change comes after more than a second.
            client.announce(Direction.SOUTH, Direction.DOWN);
            client.moveTo(client.player().position().add(3.0, 0.0, 0.0));
            Thread.sleep(GravityRotationAnimation.PENDING_ROLL_NANOS / 1_000_000L + 50L);
            eye = frame().position();
            client.setGravity(Direction.DOWN);
            assertVec(eye, frame().position());
        }
    }

    @Test
    void viewBlockingProbeSamplesAroundTheEyeInThePlayersFrame() {
        try (Client client = new Client(new Vec3(3030.5, 70.0, 0.5), 0.0F)) {
            client.setGravity(Direction.EAST);
            client.moveTo(new Vec3(3030.5, 65.8, 0.5));
            LocalPlayer player = client.player();
            Frustum frustum = new Frustum(new AABB(-0.25, -0.25, -0.25, 0.25, 0.25, 0.25));
            // The eye is 1.62 west of the feet, and the probe's box spans 0.48 along world y there:
            // it reaches a block 0.2 above the eye, which a box 0.1 high would miss.
            BlockPos above = new BlockPos(3028, 66, 0);
            player.level().setBlock(above, Blocks.STONE.defaultBlockState(), 3);
            assertEquals(Pair.of(Blocks.STONE.defaultBlockState(), above),
                    LevelExtractor.getViewBlockingStateAndPos(player, frustum));
            // A player without physics is never inside a block.
            player.noPhysics = true;
            assertNull(LevelExtractor.getViewBlockingStateAndPos(player, frustum));
        }
    }

    @Test
    void storedPoseTurnsTheAvatarsModelButNotItsPreviewInAScreen() {
        try (Client client = new Client(new Vec3(3040.5, 65.0, 0.5), 0.0F)) {
            // Gravity is up before the first frame, so the animation starts settled on it.
            client.setGravity(Direction.UP);
            frame();
            AvatarRenderState state = Minecraft.getInstance().getLevelExtractor().avatars().getFirst();
            GravityPose pose = state.getRenderData(GravityRenderContext.GRAVITY_POSE);
            assertNotNull(pose);
            assertVec(new Vec3(0.0, -1.8, 0.0), pose.localToWorld(new Vec3(0.0, 1.8, 0.0)));
            assertVec(new Vec3(0.0, -1.0, 0.0), modelUp());

            // The inventory open: the preview is drawn after the world, upright.
            Minecraft.getInstance().setScreen(new InventoryScreen(client.player()));
            frame();
            assertVec(new Vec3(0.0, 1.0, 0.0), modelUp());
            Minecraft.getInstance().setScreen(null);
            frame();
            assertVec(new Vec3(0.0, -1.0, 0.0), modelUp());
        }
    }

    @Test
    void clientResetsItsGravityAfterADeathRespawnOnly() {
        GameRules rules = TestGame.SERVER.getGameRules();
        GameRule<Boolean> keep = GravityGameRules.KEEP_GRAVITY_ON_DEATH.get();
        boolean kept = rules.get(keep);
        rules.set(keep, false, TestGame.SERVER);
        try (Client client = new Client(new Vec3(3050.5, 65.0, 0.5), 0.0F)) {
            client.setGravity(Direction.UP);
            // The server's next tick tells the client of the death; then the new local player
            // copies the old one's attributes, the gravity among them.
            client.server.kill(client.server.level());
            TestGame.SERVER.tickServer();
            client.receive();
            client.respawn(false, Entity.RemovalReason.KILLED);
            assertEquals(Direction.DOWN, GravityApi.getGravityDirection(client.player()));

            // Coming back from the End is no death: the copy keeps the gravity.
            client.setGravity(Direction.UP);
            client.respawn(true, Entity.RemovalReason.CHANGED_DIMENSION);
            assertEquals(Direction.UP, GravityApi.getGravityDirection(client.player()));
        } finally {
            rules.set(keep, kept, TestGame.SERVER);
        }
    }

    @Test
    void devAutopilotIsOffWithoutItsProperty() {
        try (Client client = new Client(new Vec3(3060.5, 65.0, 0.5), 0.0F)) {
            TestGame.LOADER.tickClient();
            TestGame.LOADER.tickClient();
            assertEquals(0.5, client.player().getZ());
        }
    }
}
