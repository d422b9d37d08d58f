// Stand-in for Minecraft's Stat (not served by any registry): one statistic of a type.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
