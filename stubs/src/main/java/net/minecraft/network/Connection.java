// Stand-in for Minecraft's Connection (not served by any registry): a netty handler whose channel
// carries the packets sent, as objects; an embedded channel lets a test read them back. It also
// keeps the payload channels its client said it understands.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private @Nullable Channel channel;
    private final Set<Identifier> payloadChannels = new HashSet<>();

    public Connection(PacketFlow receiving) {
    }

    @Override
    public void handlerAdded(ChannelHandlerContext context) {
        this.channel = context.channel();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
    }

    public @Nullable Channel channel() {
        return channel;
    }

    public boolean isConnected() {
        return channel != null && channel.isOpen();
    }

    public void send(Packet<?> packet) {
        if (channel != null && channel.isOpen()) {
            channel.writeAndFlush(packet);
        }
    }

    public void disconnect() {
        if (channel != null) {
            channel.close();
        }
    }

    /** The payload channels the other side registered. */
    public Set<Identifier> payloadChannels() {
        return payloadChannels;
    }
}
