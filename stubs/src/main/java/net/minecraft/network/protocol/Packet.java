// Stand-in for Minecraft's Packet (not served by any registry): a message on a connection; the
// stand-in keeps packets as objects and does not encode them.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
