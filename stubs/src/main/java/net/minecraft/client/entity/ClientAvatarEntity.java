// Stand-in for Minecraft's ClientAvatarEntity (not served by any registry): an avatar as the client draws it.
package net.minecraft.client.entity;

public interface ClientAvatarEntity {
}
