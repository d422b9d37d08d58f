// Stand-in for Minecraft's DamageType (not served by any registry): a kind of damage, by its message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
