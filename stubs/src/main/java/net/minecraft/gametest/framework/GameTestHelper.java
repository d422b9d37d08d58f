// Stand-in for Minecraft's GameTestHelper (not served by any registry): an in-game test's view of
// its level, positions relative to the test's origin, spawning, checks and scheduling.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Runnable> everyTick = new ArrayList<>();
    private final List<Scheduled> scheduled = new ArrayList<>();
    private boolean succeeded;
    private long tick;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 absoluteVec(Vec3 relative) {
        // Only adds the origin; Minecraft's helper also turns the relative position by the test
        // structure's rotation, so the two agree only for unrotated tests.
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public BlockPos absolutePos(BlockPos relative) {
        return relative.offset(origin.getX(), origin.getY(), origin.getZ());
    }

    public BlockState getBlockState(BlockPos relative) {
        return level.getBlockState(absolutePos(relative));
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        level.setBlock(absolutePos(relative), state, 3);
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relative) {
        return spawn(type, Vec3.atBottomCenterOf(relative));
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 relative) {
        E entity = type.create(level);
        Vec3 absolute = absoluteVec(relative);
        entity.snapTo(absolute.x, absolute.y, absolute.z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /** A server player joined through the player list, its packets kept in an embedded channel. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "test-mock-player");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, profile, cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        level.getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void assertBlockPresent(Block block, BlockPos relative) {
        BlockState state = getBlockState(relative);
        assertTrue(state.is(block), "Expected " + block + " at " + relative + ", got " + state.getBlock());
    }

    public void succeed() {
        succeeded = true;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public void onEachTick(Runnable task) {
        everyTick.add(task);
    }

    public void runAfterDelay(long ticks, Runnable task) {
        scheduled.add(new Scheduled(tick + ticks, task));
    }

    /** One test tick: the every-tick tasks, then the scheduled ones that are due. */
    public void tick() {
        // This helper keeps its own tick count, advanced only by calls to tick(); Minecraft's
        // helper takes its time from the running test, which the server advances each tick.
        tick++;
        List.copyOf(everyTick).forEach(Runnable::run);
        for (Scheduled due : List.copyOf(scheduled)) {
            if (due.at <= tick) {
                scheduled.remove(due);
                due.task.run();
            }
        }
    }

    private record Scheduled(long at, Runnable task) {
    }
}
