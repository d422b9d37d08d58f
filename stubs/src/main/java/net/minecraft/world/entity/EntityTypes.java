// Stand-in for Minecraft's EntityTypes (not served by any registry): the entity kinds the mod
// and its in-game tests name.
package net.minecraft.world.entity;

import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;

/**
 * Creating a player through this kind throws here, unlike Minecraft, whose player factory gives
 * null.
 */
public final class EntityTypes {
    public static final EntityType<Player> PLAYER = new EntityType<>("player", (type, level) -> {
        throw new UnsupportedOperationException("players join through the player list");
    }, EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F));
    /**
     * The pig kind builds a plain Mob here, unlike Minecraft's Pig.
     */
    public static final EntityType<Mob> PIG = new EntityType<>("pig", Mob::new,
            EntityDimensions.scalable(0.9F, 0.9F));
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", Zombie::new,
            EntityDimensions.scalable(0.6F, 1.95F).withEyeHeight(1.74F));
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = new EntityType<>("block_display",
            Display.BlockDisplay::new, EntityDimensions.scalable(0.0F, 0.0F));
    public static final EntityType<Snowball> SNOWBALL = new EntityType<>("snowball", Snowball::new,
            EntityDimensions.scalable(0.25F, 0.25F));
    public static final EntityType<FishingHook> FISHING_BOBBER = new EntityType<>("fishing_bobber",
            FishingHook::new, EntityDimensions.scalable(0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>("item",
            net.minecraft.world.entity.item.ItemEntity::new, EntityDimensions.scalable(0.25F, 0.25F));

    private EntityTypes() {
    }
}
