// Stand-in for Minecraft's MinecraftServer (not served by any registry): the overworld and the
// nether, its players, commands and the console that runs them, rules, recipes and loot, tasks
// queued for the server thread, and the tick that runs them and posts the tick events.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.loot.LootTables;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final ServerLevel overworld;
    private final ServerLevel nether;
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipeManager = new RecipeManager();
    private final LootTables lootTables = new LootTables();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Set<UUID> operators = new HashSet<>();
    private int tickCount;

    public MinecraftServer() {
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
        this.nether = new ServerLevel(this, Level.NETHER);
        this.playerList = new PlayerList(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** The level of {@code dimension}, or null if the server has none. */
    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return dimension.equals(Level.OVERWORLD) ? overworld : dimension.equals(Level.NETHER) ? nether : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's source: no entity, every right, at the spawn; what it is told is logged. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, playerList.getSpawn(), overworld, LevelBasedPermissionSet.OWNER, "Server",
                Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public LootTables getLootTables() {
        return lootTables;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public boolean allowFlight() {
        return true;
    }

    /** Queues {@code task} for the server thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: the queued tasks, every player, the levels' other entities, then ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (var player : playerList.getPlayers()) {
            player.tick();
            if (player.connection != null) {
                player.connection.tick();
            }
        }
        overworld.tickEntities();
        nether.tickEntities();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void op(GameProfile profile) {
        operators.add(profile.id());
    }

    public void deop(GameProfile profile) {
        operators.remove(profile.id());
    }

    /** Operators hold every right up to gamemaster; others hold the rights anyone has. */
    public LevelBasedPermissionSet getProfilePermissions(GameProfile profile) {
        return operators.contains(profile.id()) ? LevelBasedPermissionSet.GAMEMASTER : LevelBasedPermissionSet.ALL;
    }
}
