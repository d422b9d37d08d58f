package com.torsarex.gravityshift;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/** The mod booted once through the stand-in loader, and its running server, shared by the tests. */
public final class TestGame {
    /** The config folder of this test run, its own so that parallel runs do not share config files. */
    public static final Path CONFIG = configFolder();
    public static final StandInLoader LOADER = StandInLoader.boot(Dist.CLIENT, CONFIG);
    public static final MinecraftServer SERVER = LOADER.startServer();

    private TestGame() {}

    private static Path configFolder() {
        try {
            return Files.createTempDirectory("gravityshift-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new player joined through the player list, its sent packets kept in an embedded channel. */
    public static ServerPlayer join() {
        return new GameTestHelper(SERVER.overworld(), BlockPos.ZERO).makeMockServerPlayerInLevel();
    }

    /** As {@link #join()}, under the name {@code name}. */
    public static ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(SERVER, SERVER.overworld(), profile, cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        SERVER.getPlayerList().placeNewPlayer(connection, player, cookie);
        return player;
    }

    /**
     * The packets sent to the player's client since the last read, oldest first; the client
     * accepts the teleports among them, as a client does.
     */
    public static List<Object> readPackets(ServerPlayer player) {
        EmbeddedChannel channel = (EmbeddedChannel) player.connection.getConnection().channel();
        List<Object> sent = new ArrayList<>();
        for (Object message; (message = channel.readOutbound()) != null; ) {
            sent.add(message);
            if (message instanceof ClientboundPlayerPositionPacket teleport) {
                player.connection.handleAcceptTeleportPacket(new ServerboundAcceptTeleportationPacket(teleport.id(),
                        player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
            }
        }
        return sent;
    }

    /**
     * What one test joined and placed in the shared game, so that it can be undone: players leave
     * the player list in the order they were tracked, then blocks go back to air in the order they
     * were set. A test class keeps one, made afresh for each test, and clears it after each.
     */
    public static final class Scratch {
        private final List<ServerPlayer> players = new ArrayList<>();
        private final List<BlockPos> blocks = new ArrayList<>();

        /** As {@link TestGame#join()}, the player tracked. */
        public ServerPlayer join() {
            return track(TestGame.join());
        }

        /** As {@link TestGame#join(String)}, the player tracked. */
        public ServerPlayer join(String name) {
            return track(TestGame.join(name));
        }

        /** Tracks a player the test got otherwise, such as a respawned clone; returns it. */
        public ServerPlayer track(ServerPlayer player) {
            players.add(player);
            return player;
        }

        /** Sets the overworld's block at {@code pos} to {@code state}, with updates to clients and neighbours. */
        public void set(BlockPos pos, BlockState state) {
            blocks.add(pos.immutable());
            SERVER.overworld().setBlock(pos, state, 3);
        }

        /** Removes the tracked players and sets the tracked blocks back to air, forgetting both. */
        public void clear() {
            removePlayers(player -> { });
            blocks.forEach(pos -> SERVER.overworld().setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
            blocks.clear();
        }

        /** Removes the tracked players from the player list, running {@code beforeLeaving} on each first. */
        public void removePlayers(Consumer<ServerPlayer> beforeLeaving) {
            players.forEach(player -> {
                beforeLeaving.accept(player);
                SERVER.getPlayerList().remove(player);
            });
            players.clear();
        }
    }
}
