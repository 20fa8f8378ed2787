package icecube.daq.common.channels;

/**
 * Interface <tt>ChannelLocatorFactory</tt> defines the interface contract
 * for a <a href="ChannelLocator.html">ChannelLocatorFactory</a> that
 * can create readable and writable byte channel connections for use by an
 * individual system component that lacks knowledge of the routing and
 * network addresses of other components in a distributed system.
 *
 * @see ChannelLocator
 */
public interface ChannelLocatorFactory {

    /**
     * Creates an implementation of the <a
     * href="ChannelLocator.html">ChannelLocator</a> interface.
     *
     * @param type the body type of the system component that will use the
     *              returned <a
     *              href="ChannelLocator.html">ChannelLocator</a>.
     * @param id the body id of the system component that will use the
     *              returned <a
     *              href="ChannelLocator.html">ChannelLocator</a>.
     * @return an appropriate implementation of the <a
     *          href="ChannelLocator.html">ChannelLocator </a>interface.
     */
    public ChannelLocator createChannelLocator(String type, int id);
}
