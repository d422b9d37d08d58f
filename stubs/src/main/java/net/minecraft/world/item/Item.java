// Stand-in for Minecraft's Item (not served by any registry): an item kind with its id-derived
// name, components, and the plain use the stand-in leaves to subclasses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    private final Properties properties;

    /**
     * Accepts properties without an id, unlike Minecraft, which throws when the id is not set.
     */
    public Item(Properties properties) {
        this.properties = properties;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        return properties.descriptionId();
    }

    public Map<DataComponentType<?>, Object> components() {
        return properties.components;
    }

    /**
     * Always passes; Minecraft's base item also acts on consumable and equippable components.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        return properties.id == null ? "item" : properties.id.identifier().toString();
    }

    public static class Properties {
        @Nullable ResourceKey<Item> id;
        private String descriptionPrefix = "item";
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            descriptionPrefix = "block";
            return this;
        }

        String descriptionId() {
            return id == null ? descriptionPrefix + ".unregistered"
                    : descriptionPrefix + "." + id.identifier().getNamespace() + "." + id.identifier().getPath();
        }
    }
}
