// Stand-in for Minecraft's ClientInformation (not served by any registry): the options a client
// reports; the stand-in has none the mod reads.
package net.minecraft.server.level;

public record ClientInformation(String language) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us");
    }
}
