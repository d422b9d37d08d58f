// Stand-in for Minecraft's MobEffect (not served by any registry): a status effect kind.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
