// Stand-in for Minecraft's Permissions (not served by any registry): the rights the mod names.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission("commands/moderator", PermissionLevel.MODERATORS);
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands/gamemaster", PermissionLevel.GAMEMASTERS);

    private Permissions() {
    }
}
