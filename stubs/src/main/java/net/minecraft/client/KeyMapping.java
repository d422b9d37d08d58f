// Stand-in for Minecraft's KeyMapping (not served by any registry; there is no keyboard): a key the
// player can hold down.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
