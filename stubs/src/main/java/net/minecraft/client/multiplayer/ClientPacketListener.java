// Stand-in for Minecraft's ClientPacketListener (not served by any registry): the client's side of
// the connection. It logs the local player in, and handles what the server sends: teleports of the
// player, its health, attribute updates, custom payloads (handed to the handler registered for
// their id, with the local player as the context's player) and respawns (a new local player,
// announced by NeoForge's ClientPlayerNetworkEvent.Clone). The host hands it the server's outbound
// packets.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final GameProfile profile;
    /** The id of the local player's server-side self, by which the server's packets name it. */
    private int playerId = -1;

    public ClientPacketListener(Minecraft minecraft, GameProfile profile) {
        this.minecraft = minecraft;
        this.profile = profile;
    }

    /** Enters the level: a new client level holding a new local player for the server's player {@code playerId}. */
    public void handleLogin(int playerId, ResourceKey<Level> dimension) {
        this.playerId = playerId;
        ClientLevel level = new ClientLevel(dimension);
        LocalPlayer player = new LocalPlayer(level, profile);
        level.addFreshEntity(player);
        minecraft.level = level;
        minecraft.player = player;
    }

    /** Handles one packet from the server; those the client has no use for here are ignored. */
    public void handle(Packet<?> packet) {
        switch (packet) {
            case ClientboundPlayerPositionPacket teleport -> handleMovePlayer(teleport);
            case ClientboundSetHealthPacket health -> minecraft.player.setHealth(health.health());
            case ClientboundUpdateAttributesPacket attributes -> handleUpdateAttributes(attributes);
            case ClientboundCustomPayloadPacket custom -> handleCustomPayload(custom);
            case ClientboundRespawnPacket respawn -> handleRespawn(respawn);
            default -> {
            }
        }
    }

    private void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        LocalPlayer player = minecraft.player;
        PositionMoveRotation moved = PositionMoveRotation.calculateAbsolute(PositionMoveRotation.of(player),
                packet.change(), packet.relatives());
        player.setPos(moved.position());
        player.setOldPos();
        player.setDeltaMovement(moved.deltaMovement());
        player.setYRot(moved.yRot());
        player.setXRot(moved.xRot());
    }

    /** Sets the base values the server sent, if they are the local player's: the only entity this client tracks. */
    private void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet) {
        if (packet.getEntityId() != playerId || minecraft.player == null) {
            return;
        }
        for (ClientboundUpdateAttributesPacket.AttributeSnapshot snapshot : packet.getValues()) {
            AttributeInstance instance = minecraft.player.getAttributes().getInstance(snapshot.attribute());
            if (instance != null) {
                instance.setBaseValue(snapshot.base());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        CustomPacketPayload payload = packet.payload();
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>)
                RegisterClientPayloadHandlersEvent.handlers().get(payload.type().id());
        if (handler != null) {
            handler.handle(payload, () -> minecraft.player);
        }
    }

    /**
     * Replaces the local player by a new one, which keeps the old one's attribute base values, as the
     * client does on every respawn; then NeoForge's Clone event names both.
     */
    private void handleRespawn(ClientboundRespawnPacket packet) {
        LocalPlayer oldPlayer = minecraft.player;
        ClientLevel level = minecraft.level;
        LocalPlayer newPlayer = new LocalPlayer(level, profile);
        newPlayer.getAttributes().assignBaseValues(oldPlayer.getAttributes());
        level.removeEntity(oldPlayer);
        level.addFreshEntity(newPlayer);
        minecraft.player = newPlayer;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(oldPlayer, newPlayer));
    }
}
