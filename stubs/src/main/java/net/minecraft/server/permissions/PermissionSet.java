// Stand-in for Minecraft's PermissionSet (not served by any registry): which rights a source holds.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
