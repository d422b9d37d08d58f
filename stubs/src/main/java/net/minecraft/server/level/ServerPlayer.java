// Stand-in for Minecraft's ServerPlayer (not served by any registry): a player on the server with
// its connection, game mode, known movement, the health sent to its client, statistics and
// messages, the change of dimension, and the plain statistics, bed reach and teleport placement the
// mod's mixins and calls name.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Unit;
import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player implements net.minecraft.commands.CommandSource {
    private final MinecraftServer server;
    private final ClientInformation clientInformation;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private Vec3 knownMovement = Vec3.ZERO;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
        this.clientInformation = information;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    // ---- messages and commands ------------------------------------------------------------

    @Override
    public void sendSystemMessage(Component message) {
        if (connection != null) {
            connection.send(new ClientboundSystemChatPacket(message, false));
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level(), server.getProfilePermissions(getGameProfile()),
                getName().getString(), getDisplayName(), server, this);
    }

    // ---- game mode ------------------------------------------------------------------------

    public GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    public boolean setGameMode(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    // ---- movement -------------------------------------------------------------------------

    /** Set while the connection moves the body to check a client's move: the client's report counts its fall. */
    public boolean checkingClientMove;

    @Override
    protected void checkFallDamage(double ya, boolean onGround, BlockState onState, BlockPos pos) {
        if (!checkingClientMove) {
            super.checkFallDamage(ya, onGround, onState, pos);
        }
    }

    /** The health the client was last told; none before the first tick. */
    private float lastSentHealth = -1.0E8F;

    /**
     * The server moves the body itself here, so the movement it knows is what the tick moved it by;
     * then the client is sent the health if it changed.
     */
    @Override
    public void tick() {
        Vec3 before = position();
        super.tick();
        setKnownMovement(position().subtract(before));
        if (getHealth() != lastSentHealth && connection != null) {
            lastSentHealth = getHealth();
            connection.send(new ClientboundSetHealthPacket(lastSentHealth));
        }
    }

    @Override
    public Vec3 getKnownMovement() {
        return knownMovement;
    }

    public void setKnownMovement(Vec3 knownMovement) {
        this.knownMovement = knownMovement;
    }

    /** Places the body where a teleport says, its relative fields added to the current ones. */
    public void teleportSetPosition(PositionMoveRotation change, Set<Relative> relatives) {
        PositionMoveRotation current = PositionMoveRotation.of(this);
        PositionMoveRotation absolute = PositionMoveRotation.calculateAbsolute(current, change, relatives);
        setPos(absolute.position());
        setYRot(absolute.yRot());
        setYHeadRot(absolute.yRot());
        setXRot(absolute.xRot());
        setOldPos();
        setDeltaMovement(absolute.deltaMovement());
        setKnownMovement(absolute.deltaMovement());
    }

    /**
     * Teleports the player to {@code x, y, z} in {@code level}; entering another level moves it
     * there and posts PlayerChangedDimensionEvent.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
                              float xRot, boolean setCamera) {
        ServerLevel from = level();
        if (level != from) {
            from.removeEntity(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        connection.teleport(new PositionMoveRotation(new Vec3(x, y, z), Vec3.ZERO, yRot, xRot), relatives);
        if (level != from) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(),
                    level.dimension()));
        }
        return true;
    }

    /** Counts the distance moved into the statistic its kind of movement belongs to. */
    public void checkMovementStatistics(double dx, double dy, double dz) {
        if (isPassenger() || dx == 0.0 && dy == 0.0 && dz == 0.0) {
            return;
        }
        int horizontal = (int) Math.round(Math.sqrt(dx * dx + dz * dz) * 100.0);
        if (isSwimming()) {
            awardStat(Stats.SWIM_ONE_CM, (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz) * 100.0));
        } else if (isEyeInFluid(FluidTags.WATER)) {
            awardStat(Stats.WALK_UNDER_WATER_ONE_CM, (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz) * 100.0));
        } else if (isInWater()) {
            awardStat(Stats.WALK_ON_WATER_ONE_CM, horizontal);
        } else if (onClimbable()) {
            if (dy > 0.0) {
                awardStat(Stats.CLIMB_ONE_CM, (int) Math.round(dy * 100.0));
            }
        } else if (onGround()) {
            awardStat(isSprinting() ? Stats.SPRINT_ONE_CM : isShiftKeyDown() ? Stats.CROUCH_ONE_CM : Stats.WALK_ONE_CM,
                    horizontal);
        } else {
            awardStat(Stats.FLY_ONE_CM, horizontal);
        }
    }

    public void awardStat(net.minecraft.resources.Identifier stat, int amount) {
        stats.increment(Stats.CUSTOM.get(stat), amount);
    }

    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(stat, amount);
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    // ---- beds -----------------------------------------------------------------------------

    @Override
    public Either<BedSleepingProblem, Unit> startSleepInBed(BedBlock bed, BlockState state, BedRule rule, BlockPos pos) {
        if (!isReachableBedBlock(pos)) {
            return Either.left(BedSleepingProblem.TOO_FAR_AWAY);
        }
        return super.startSleepInBed(bed, state, rule, pos);
    }

    /** Whether the bed lies within three blocks across and two blocks up or down of the feet. */
    private boolean isReachableBedBlock(BlockPos pos) {
        Vec3 bottom = Vec3.atBottomCenterOf(pos);
        return Math.abs(getX() - bottom.x) <= 3.0 && Math.abs(getY() - bottom.y) <= 2.0
                && Math.abs(getZ() - bottom.z) <= 3.0;
    }

    // ---- respawn --------------------------------------------------------------------------

    /** Takes over what survives a respawn from {@code old}: the attributes' base values, and more when kept. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        getAttributes().assignBaseValues(old.getAttributes());
        setHealth(getMaxHealth());
        if (keepEverything) {
            setHealth(old.getHealth());
        }
    }

    public LevelBasedPermissionSet permissions() {
        return server.getProfilePermissions(getGameProfile());
    }
}
