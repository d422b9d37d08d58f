// Stand-in for Minecraft's SoundType (not served by any registry): the sounds a block makes, named only.
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType AMETHYST = new SoundType("amethyst");
    public static final SoundType WOOD = new SoundType("wood");
}
