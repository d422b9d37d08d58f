// Stand-in for Minecraft's Permission (not served by any registry): a named right, granted from a level up.
package net.minecraft.server.permissions;

public record Permission(String name, PermissionLevel level) {
}
