package com.torsarex.gravityshift;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/** The mod booted once through the stand-in loader, and its running server, shared by the tests. */
public final class TestGame {
    public static final StandInLoader LOADER = StandInLoader.boot(Dist.CLIENT, Path.of("target/mod/test-config"));
    public static final MinecraftServer SERVER = LOADER.startServer();

    private TestGame() {}

    /** A new player joined through the player list, its sent packets kept in an embedded channel. */
    public static ServerPlayer join() {
        return new GameTestHelper(SERVER.overworld(), BlockPos.ZERO).makeMockServerPlayerInLevel();
    }
}
