// Stand-in for Minecraft's Options (not served by any registry): the client's key bindings, of which
// only the forward key is held here.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping();
}
