// Stand-in for Minecraft's DataComponentType (not served by any registry): the key of an item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
