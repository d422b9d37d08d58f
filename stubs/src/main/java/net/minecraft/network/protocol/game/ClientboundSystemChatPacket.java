// Stand-in for Minecraft's ClientboundSystemChatPacket (not served by any registry): a system
// message for a client's chat.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<Object> {
}
