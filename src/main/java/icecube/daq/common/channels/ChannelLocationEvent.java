package icecube.daq.common.channels;

import java.nio.channels.Channel;
import java.nio.channels.SocketChannel;

/**
 * <tt>ChannelLocationEvent</tt> represents the successful location of a
 * channel.
 */
public class ChannelLocationEvent extends LocationEvent {

    private Channel channel;

    ChannelLocationEvent(Object source, FarEnd farEnd, Channel channel) {
        super(source, farEnd);
        this.channel = channel;
    }

    /**
     * Gets the located channel.
     *
     * @return the channel.
     */
    public Channel getChannel() {
        return channel;
    }

    void setChannel(SocketChannel channel) {
        this.channel = channel;
    }
}
