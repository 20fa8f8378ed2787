package icecube.daq.common.channels.services;

import icecube.daq.common.channels.AlreadyConnectedException;
import icecube.daq.common.channels.NoSuchFarEndException;
import icecube.icebucket.net.ClientServerSupport;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.WritableByteChannel;

/**
 * This class writes messages to a remote peer via a dynamically located
 * WritableByteChannel that was previously registered with some
 * {@link icecube.daq.common.channels.ChannelLocator}.  This class is not
 * thread safe and cannot be used to reliably process requests concurrently
 * over multiple threads.
 */
public class MessageWriter
    extends LocatorClientSupport
{

    /** Default size of messages allowed between sites. */
    public static final int DEFAULT_MESSAGE_LENGTH_LIMIT = 80;

    /** Allowed length of messages. */
    private int messageLengthLimit;

    /** Handles the actual writing. */
    private ClientServerSupport writingSupport;


    /** Creates an instance of this class. */
    public MessageWriter()
    {
        // Defaults to an 80-character message limit.
        this(DEFAULT_MESSAGE_LENGTH_LIMIT);
    }

    /**
     * Creates an instance of this class.
     * @param messageLengthLimit size of allowable messages.
     */
    public MessageWriter(int messageLengthLimit)
    {
        super(false);
        this.messageLengthLimit = messageLengthLimit;
    }


    /**
     * Writes an outgoing message.
     * @param message Content of the message.
     * @throws IOException
     * @throws AlreadyConnectedException
     * @throws NoSuchFarEndException
     */
    public void writeMessage(String message)
        throws IOException, NoSuchFarEndException, AlreadyConnectedException
    {
        if (null == writingSupport) {
            // Null if the channel is not yet located, so configureBlocking below throws
            // NullPointerException; a channel that is not selectable fails the cast.
            WritableByteChannel channel = getWritableByteChannel();
            SelectableChannel selectableChannel = (SelectableChannel) channel;
            // Non-blocking, so a write does not wait on the peer.
            selectableChannel.configureBlocking(false);
            // No readable side is given; this support is used only for writing.
            writingSupport =
                new ClientServerSupport(null, channel, messageLengthLimit);
        }

        writingSupport.writeMessage(message);
    }

    /**
     * Closes a connected interface.
     * @exception NoSuchFarEndException
     */
    public void disconnect()
        throws NoSuchFarEndException
    {
        // Dropped before super.disconnect so it is gone even if that throws, and the next
        // writeMessage wraps a freshly located channel.
        writingSupport = null;
        super.disconnect();
    }
}
