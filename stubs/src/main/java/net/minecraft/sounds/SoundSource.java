// Stand-in for Minecraft's SoundSource (not served by any registry): the volume channel a sound plays on.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    BLOCKS,
    PLAYERS
}
