package icecube.daq.common.channels.services;

import icecube.daq.common.channels.AlreadyConnectedException;
import icecube.daq.common.channels.ChannelLocationEvent;
import icecube.daq.common.channels.ChannelLocator;
import icecube.daq.common.channels.ChannelLocatorFactory;
import icecube.daq.common.channels.ChannelLocatorListener;
import icecube.daq.common.channels.LocationException;
import icecube.daq.common.channels.LocationFailureEvent;
import icecube.daq.common.channels.NoSuchFarEndException;
import icecube.iceboss.jndi.JVMPrivateClient;

import java.nio.channels.Channel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * This class offers a template for accessing I/O channels from
 * a {@link icecube.daq.common.channels.ChannelLocator} symmantics.
 */
public abstract class LocatorClientSupport
    extends JVMPrivateClient
{

    /** Content to locate. */
    private String content;

    /** Exception thrown during attempts to locate end point. */
    private Exception exception;

    /** Identifier of far end. */
    private int farId;

    /** Type of far end. */
    private String farType;

    /** Channel locator. */
    private ChannelLocator locator;

    /** Listener for location events. */
    private LocatorListener locatorListener;

    /** Identifier of near end, if necessary. */
    private int nearId;

    /** Type of near end. */
    private String nearType;


    /**
     * Creates an instance of this clas
     * @param reader True if reader, otherwise false.
     */
    protected LocatorClientSupport(boolean reader)
    {
        // The direction is fixed for the life of the instance: it picks read or write calls in the
        // listener and which channel getter is allowed.
        locatorListener = new LocatorListener(reader);
    }


    /**
     * Initiates a connection to the far end.
     * @exception LocationException Thrown if the channel cannot be located.
     * @exception IllegalStateException if either the type or content
     * are undefined.
     */
    public void connect()
        throws LocationException
    {
        // Only farType and content are checked; farId, nearType and nearId fall back to their
        // defaults of 0 and null.
        if (null == farType || null == content) {
            throw new IllegalStateException("Type and Content "
                + "must be defined before the connect method is invoked.");
        }

        locatorListener.connect();
    }

    /**
     * Closes a connected interface.
     * @exception NoSuchFarEndException
     */
    public void disconnect()
        throws NoSuchFarEndException
    {
        // Unlike connect, an unconfigured instance is silently ignored here.
        if (null == farType || null == content) {
            return;
        }

        locatorListener.disconnect();
    }


    /**
     * Gets the readable byte channel.
     * @return The ReadableByteChannel instance, or null if it is not yet located.
     * @exception AlreadyConnectedException
     * @exception NoSuchFarEndException
     */
    protected ReadableByteChannel getReadableByteChannel()
        throws AlreadyConnectedException, NoSuchFarEndException
    {
        return locatorListener.getReadableByteChannel();
    }

    /** @return The content of the far end. */
    public String getContent()
    {
        return content;
    }


    /** @return The Id of the far end. */
    public int getFarId()
    {
        return farId;
    }


    /** @return The type of the far end. */
    public String getFarType()
    {
        return farType;
    }


    /**
     * Gets the channel locator.
     * @return A properly configured ChannelLocator.
     * @throws NullPointerException if the ChannelLocatorFactory is not bound
     * to the JNDI registry.
     */
    protected ChannelLocator getLocator()
    {
        // The locator is created once and cached, so nearType or nearId changed after the first
        // call do not reach it.
        if (null == locator) {
            ChannelLocatorFactory factory = (ChannelLocatorFactory) getObject();
            // A missing factory is reported with a message naming the binding instead of failing
            // on the dereference below.
            if (null == factory) {
                throw new NullPointerException("The ChannelLocatorFactory is "
                    + "not bound into the JNDI registry.");
            }

            locator = factory.createChannelLocator(nearType, nearId);
        }

        return locator;
    }


    /** @return The Id of the near end. */
    public int getNearId()
    {
        return nearId;
    }


    /** @return The type of the near end. */
    public String getNearType()
    {
        return nearType;
    }


    /**
     * Gets the writable byte channel.
     * @return The WritableByteChannel instance, or null if it is not yet located.
     * @exception AlreadyConnectedException
     * @exception NoSuchFarEndException
     */
    protected WritableByteChannel getWritableByteChannel()
        throws NoSuchFarEndException, AlreadyConnectedException
    {
        return locatorListener.getWritableByteChannel();
    }

    /**
     * This class listens to the channel locator and controls
     * access to the channels.  Ensures that the users do not see
     * channels that have been closed.
     */
    private class LocatorListener
        implements ChannelLocatorListener
    {
        /** Managed Channel instance. */
        private Channel channel;

        /** Indicates whether this instance will manage reading channels. */
        private boolean reader;

        private LocatorListener(boolean reader)
        {
            this.reader = reader;
        }

        /**
         * The associated ChannelLocator has located the channel; keeps it
         * unless a channel is already held.
         * @param event The location event.
         */
        private synchronized void channelLocated(ChannelLocationEvent event)
        {
            // Only the first channel is kept; a located event arriving while a channel is held is
            // ignored.
            if (null == channel) {
                channel = event.getChannel();
            }
        }

        /**
         * Clear a channel from the internal state of the channel manager.
         * This allows another channel to be initiated.
         */
        private synchronized void clearChannel()
        {
            channel = null;
        }


        /**
         * Connect to the far end.
         * @exception LocationException
         */
        private synchronized void connect()
            throws LocationException
        {
            // check it's ready.
            if (null != channel && channel.isOpen()) {
                // An open channel is reused, so repeated connect calls do not request a second
                // one.
                return;
            }

            // clear and refresh.
            channel = null;
            exception = null;
            // Clearing first means a null result from the locator leaves the field empty, so a
            // later located event can still fill it.
            if (reader) {
                channel = getLocator().getReadableByteChannel(
                    farType, farId, content, this);
            } else {
                channel = getLocator().getWritableByteChannel(
                    farType, farId, content, this);
            }
        }

        /**
         * Close the associated peer.
         * @exception NoSuchFarEndException
         */
        private void disconnect()
            throws NoSuchFarEndException
        {
            // Only the channel is cleared; a failure recorded by locationFailed stays and is
            // rethrown by getChannel until the next connect.
            if (reader) {
                getLocator().closeReadableByteChannel(farType, farId, content);
            } else {
                getLocator().closeWritableByteChannel(farType, farId, content);
            }

            // Runs after the close call, so if that throws NoSuchFarEndException the channel is
            // still held.
            locatorListener.clearChannel();
        }

        /**
         * Gets the associated channel.
         * @return The channel reference or a null reference if the channel has not yet been
         * located or is no longer valid.
         * @exception AlreadyConnectedException
         * @exception NoSuchFarEndException
         */
        private synchronized Channel getChannel()
            throws NoSuchFarEndException, AlreadyConnectedException
        {

            // Rethrow a recorded location failure of a known type.
            if (null != exception) {
                // Recorded exceptions of any other type are not thrown; the channel state is
                // returned instead.
                if (exception instanceof NoSuchFarEndException) {
                    throw (NoSuchFarEndException) exception;
                }

                if (exception instanceof AlreadyConnectedException) {
                    throw (AlreadyConnectedException) exception;
                }
            }

            // A closed channel is dropped so callers get null and the next connect locates a fresh
            // one.
            if (null != channel && !channel.isOpen()) {
                channel = null;
            }

            return channel;
        }

        /**
         * Get the associated channel as a readable byte channel.
         * @return The readable byte channel.
         * @exception AlreadyConnectedException
         * @exception NoSuchFarEndException
         */
        private ReadableByteChannel getReadableByteChannel()
            throws NoSuchFarEndException, AlreadyConnectedException
        {
            // Asking for the wrong direction is a usage error and fails with an unchecked
            // exception.
            if (!reader) {
                throw new UnsupportedOperationException("This operation is " +
                    "only supported for reading clients.");
            }

            // A reader's channel came from the readable request in connect, so the cast matches
            // it.
            return (ReadableByteChannel) getChannel();
        }

        /**
         * Get the associated channels as a writable channel.
         * @return The writable channel.
         * @exception AlreadyConnectedException
         * @exception NoSuchFarEndException
         */
        private WritableByteChannel getWritableByteChannel()
            throws NoSuchFarEndException, AlreadyConnectedException
        {
            if (reader) {
                throw new UnsupportedOperationException("This operation is " +
                    "only supported for writing clients.");
            }

            return (WritableByteChannel) getChannel();
        }


        /**
         * Determines if the channels is connected.
         * @return True if the channel is connected, otherwide false.
         */
        private boolean isConnected()
        {
            if (null == channel) {
                return false;
            }

            // Non-socket channels count as connected whenever one is held; only a SocketChannel
            // reports its real connection state.
            if (!(channel instanceof SocketChannel)) {
                return true;
            }

            return ((SocketChannel) channel).isConnected();
        }

        /**
         * Records the exception of the first location failure.
         * @param event The failure event.
         */
        private synchronized void locationFailed(LocationFailureEvent event)
        {
            // Only the first failure is kept; later ones are discarded.
            if (null == exception) {
                exception = event.getException();
            }
        }

        /**
         * Readable and writable events share the same handlers; the reader flag is not consulted
         * here.
         */
        public void readableByteChannelLocated(ChannelLocationEvent event)
        {
            channelLocated(event);
        }

        public void readableByteChannelFailure(LocationFailureEvent event)
        {
            locationFailed(event);
        }

        public void writableByteChannelLocated(ChannelLocationEvent event)
        {
            channelLocated(event);
        }

        public void writableByteChannelFailure(LocationFailureEvent event)
        {
            locationFailed(event);
        }
    }


    /**
     * Resets the content of this instance.
     * @param content Content of far end channel.
     */
    public void setContent(String content)
    {
        this.content = content;
    }


    /**
     * Sets the Id of the far end channel.
     * @param farId Id of the far end channel.
     */
    public void setFarId(int farId)
    {
        this.farId = farId;
    }


    /**
     * Sets the type of the far end channel.
     * @param farType Type of the far end channel.
     */
    public void setFarType(String farType)
    {
        this.farType = farType;
    }

    /**
     * Sets the Id of the near end.
     * @param nearId Id of the near end.
     */
    public void setNearId(int nearId)
    {
        this.nearId = nearId;
    }


    /**
     * Sets the type of the near end.
     * @param nearType Type of the near end.
     */
    public void setNearType(String nearType)
    {
        this.nearType = nearType;
    }


    /** @return True if the associated channel is present and connected.  */
    public boolean isConnected()
    {
        return locatorListener.isConnected();
    }
}
