// Stand-in for Minecraft's ContextKey (not served by any registry): a typed key for render data.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public record ContextKey<T>(Identifier name) {
}
