package com.torsarex.gravityshift.physics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One player's scripted ticks under DOWN gravity: a fall with damage, a walk over a slab into a
 * wall, a jump, a sneak back to the floor's edge and a sprint jump. {@link MovementTest} runs it
 * in the woven game and in an unwoven copy of the stand-in, so it names stand-in classes only.
 */
public final class DownScenario {
    private DownScenario() {}

    /** What each tick left the player with, every number to its last bit, one tick a line. */
    public static String run(MinecraftServer server) {
        ServerLevel level = server.overworld();
        List<BlockPos> placed = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(1998, 99, 18, 2002, 99, 24)) {
            placed.add(pos.immutable());
        }
        placed.forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3));
        for (int x = 1998; x <= 2002; x++) {
            place(level, placed, new BlockPos(x, 100, 21), Blocks.STONE_SLAB.defaultBlockState());
            place(level, placed, new BlockPos(x, 100, 24), Blocks.STONE.defaultBlockState());
            place(level, placed, new BlockPos(x, 101, 24), Blocks.STONE.defaultBlockState());
        }
        ServerPlayer player = new GameTestHelper(level, BlockPos.ZERO).makeMockServerPlayerInLevel();
        player.teleportTo(2000.5, 105.6, 20.5);
        StringBuilder trace = new StringBuilder();
        try {
            ticks(player, 16, trace);
            player.zza = 1.0F;
            ticks(player, 20, trace);
            player.zza = 0.0F;
            player.setJumping(true);
            ticks(player, 1, trace);
            player.setJumping(false);
            ticks(player, 15, trace);
            player.setShiftKeyDown(true);
            player.zza = -1.0F;
            ticks(player, 40, trace);
            player.setShiftKeyDown(false);
            player.setSprinting(true);
            player.setJumping(true);
            ticks(player, 12, trace);
        } finally {
            server.getPlayerList().remove(player);
            placed.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        }
        return trace.toString();
    }

    private static void place(ServerLevel level, List<BlockPos> placed, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
        placed.add(pos);
    }

    private static void ticks(ServerPlayer player, int count, StringBuilder trace) {
        for (int i = 0; i < count; i++) {
            player.tick();
            trace.append(player.position()).append(player.getDeltaMovement()).append(player.getBoundingBox())
                    .append(player.blockPosition()).append(player.getEyePosition()).append(player.onGround())
                    .append(player.horizontalCollision).append(player.fallDistance).append(' ')
                    .append(player.getHealth()).append('\n');
        }
    }
}
