// Stand-in for Minecraft's CommandResultCallback (not served by any registry): told how a command ended.
package net.minecraft.commands;

@FunctionalInterface
public interface CommandResultCallback {
    CommandResultCallback EMPTY = (success, result) -> { };

    void onResult(boolean success, int result);
}
