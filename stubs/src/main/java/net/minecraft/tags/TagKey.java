// Stand-in for Minecraft's TagKey (not served by any registry): a named tag.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
}
