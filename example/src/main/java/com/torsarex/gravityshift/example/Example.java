package com.torsarex.gravityshift.example;

import com.mojang.authlib.GameProfile;
import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.block.GravityBlocks;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

/**
 * Plays the host: boots the mod through the stand-in loader, starts a small world (a stone floor
 * with the seven gravity blocks set into it and a stone wall on its east side) with one player, and
 * reads lines from standard input: a line starting with / is a command the player runs; "walk N",
 * "jump", "sneak", "turn D" (its yaw turned by D degrees, as the mouse does) and "tick N" are the
 * player's own inputs. After each line it prints what the player was told and its gravity, feet
 * and box. Pass --op to make the player an operator.
 */
public final class Example {
    private final StandInLoader loader;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final EmbeddedChannel channel;
    private final List<String> chat = new ArrayList<>();

    private Example(boolean op) {
        loader = StandInLoader.boot(Dist.CLIENT, Path.of("run", "config"));
        server = loader.startServer();
        buildWorld(server.overworld());
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Steve");
        if (op) {
            server.op(profile);
        }
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        player = new ServerPlayer(server, server.overworld(), profile, cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        channel = new EmbeddedChannel(connection);
        connection.payloadChannels().addAll(RegisterClientPayloadHandlersEvent.handlers().keySet());
        server.getPlayerList().setSpawn(new Vec3(0.5, 1.0, 0.5));
        server.getPlayerList().placeNewPlayer(connection, player, cookie);
        player.connection.markClientLoaded();
    }

    public static void main(String[] args) throws IOException {
        Example example = new Example(List.of(args).contains("--op"));
        example.tick(1);
        example.report();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; Minecraft.getInstance().isRunning() && (line = input.readLine()) != null; ) {
            if (!line.isBlank()) {
                System.out.println("> " + line.trim());
                example.handle(line.trim());
                example.report();
            }
        }
    }

    /** A 17 by 17 stone floor at y 0 with the gravity blocks in it, and a wall along its east edge. */
    private static void buildWorld(ServerLevel level) {
        for (BlockPos pos : BlockPos.betweenClosed(-8, 0, -8, 8, 0, 8)) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        for (BlockPos pos : BlockPos.betweenClosed(9, 1, -8, 9, 8, 8)) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        Direction[] row = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        for (int i = 0; i < row.length; i++) {
            level.setBlock(new BlockPos(-3 + i, 0, 4), GravityBlocks.fixed(row[i]).defaultBlockState(), 3);
        }
        level.setBlock(new BlockPos(0, 0, -4), GravityBlocks.MAGNET_BLOCK.get().defaultBlockState(), 3);
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            tick(1);
            return;
        }
        String[] words = line.split("\\s+");
        try {
            int count = words.length > 1 && !words[0].equalsIgnoreCase("turn") ? Integer.parseInt(words[1]) : 1;
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "walk" -> {
                    for (int i = 0; i < count; i++) {
                        player.zza = 1.0F;
                        tick(1);
                    }
                    player.zza = 0.0F;
                }
                case "jump" -> {
                    player.setJumping(true);
                    tick(1);
                    player.setJumping(false);
                }
                case "sneak" -> {
                    player.setShiftKeyDown(!player.isShiftKeyDown());
                    tick(1);
                }
                case "turn" -> player.setYRot(player.getYRot() + Float.parseFloat(words.length > 1 ? words[1] : ""));
                case "tick" -> tick(count);
                default -> reportUnknown(line);
            }
        } catch (NumberFormatException e) {
            reportUnknown(line);
        }
    }

    private static void reportUnknown(String line) {
        System.out.println("unknown input: " + line
                + " (expected /command, walk N, jump, sneak, turn D or tick N)");
    }

    /** Runs game ticks: the client accepts its teleports, then the server and the client tick. */
    private void tick(int ticks) {
        for (int i = 0; i < ticks && Minecraft.getInstance().isRunning(); i++) {
            readPackets();
            server.tickServer();
            loader.tickClient();
        }
    }

    /** Reads what the server sent the client: teleports are accepted, chat is kept for the report. */
    private void readPackets() {
        for (Object message; (message = channel.readOutbound()) != null; ) {
            if (message instanceof ClientboundPlayerPositionPacket teleport) {
                Vec3 at = player.position();
                player.connection.handleAcceptTeleportPacket(new ServerboundAcceptTeleportationPacket(teleport.id(),
                        at.x, at.y, at.z, player.getYRot(), player.getXRot()));
            } else if (message instanceof ClientboundSystemChatPacket packet) {
                chat.add(packet.content().getString());
            }
        }
    }

    private void report() {
        readPackets();
        chat.forEach(line -> System.out.println("[chat] " + line));
        chat.clear();
        Vec3 feet = player.position();
        AABB box = player.getBoundingBox();
        System.out.printf(Locale.ROOT, "gravity %s  feet (%.3f, %.3f, %.3f)  box (%.3f, %.3f, %.3f) -> (%.3f, %.3f, %.3f)%n",
                GravityApi.getOwnGravityDirection(player).getSerializedName(), feet.x, feet.y, feet.z,
                box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }
}
