// Stand-in for Minecraft's LocalPlayer (not served by any registry): the client's own player, which
// reads its keys into its movement input each tick before it moves.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The forward key held down walks the player forward; then it moves. */
    @Override
    public void aiStep() {
        zza = Minecraft.getInstance().options.keyUp.isDown() ? 1.0F : 0.0F;
        super.aiStep();
    }
}
