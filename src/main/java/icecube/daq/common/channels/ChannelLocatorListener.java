package icecube.daq.common.channels;

import java.util.EventListener;

/**
 * Interface <tt>ChannelLocatorListener</tt> defines an interface
 * contract for classes that can "lend an ear" to the successful or
 * unsuccessful location of a channel.
 * <p>
 * Notice that classes that implement this interface may be notified of
 * the location of any number of channels, but, depending on their
 * needs, an individual method can (and maybe should) be ignorant of
 * the channel associated with the event. If it every becomes interesting
 * to know which channel, the event argument can be queried.
 */
public interface ChannelLocatorListener extends EventListener {

    /**
     * Callback method that is invoked when a new readable channel is
     * located.
     *
     * @param event object describing the synchronously located channel.
     */
    public void readableByteChannelLocated(ChannelLocationEvent event);

    /**
     * Callback method that is invoked when a new readable channel fails to
     * be located.
     *
     * @param event object describing the failure to locate the channel.
     */
    public void readableByteChannelFailure(LocationFailureEvent event);

    /**
     * Callback method that is invoked when a new writable channel is
     * located.
     *
     * @param event object describing the synchronously located channel.
     */
    public void writableByteChannelLocated(ChannelLocationEvent event);

    /**
     * Callback method that is invoked when a new writable channel fails to
     * be located.
     *
     * @param event object describing the failure to locate the channel.
     */
    public void writableByteChannelFailure(LocationFailureEvent event);
}
