package icecube.daq.common.channels.services;

import icecube.daq.common.channels.AlreadyConnectedException;
import icecube.daq.common.channels.NoSuchFarEndException;
import icecube.icebucket.net.ClientServerSupport;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;

/**
 * This class reads messages from a remote peer via and dynamically
 * located ReadableByteChannel that was previously registered with
 * some {@link icecube.daq.common.channels.ChannelLocator}.  This class
 * is not thread safe and cannot be used to reliably process requests
 * concurrently over multiple threads.
 */
public class MessageReader
    extends LocatorClientSupport
{

    /** Default size of messages allowed between sites. */
    private static final int DEFAULT_MESSAGE_LENGTH_LIMIT = 80;

    /** This character can be used to separate messages as they are read. */
    private static final String START_NEW_LINE = "\r";

    /** Accumulates messages together into a single dump. */
    private StringBuffer messages = new StringBuffer();

    /** Allowed length of messages. */
    private int messageLengthLimit;

    /** Handles the actual reading. */
    private ClientServerSupport readingSupport;


    /** Creates an instance of this class. */
    public MessageReader()
    {
        // Defaults to an 80-character message limit.
        this(DEFAULT_MESSAGE_LENGTH_LIMIT);
    }


    /**
     * Creates an instance of this class.
     * @param messageLengthLimit size of allowable messages.
     */
    public MessageReader(int messageLengthLimit)
    {
        super(true);
        this.messageLengthLimit = messageLengthLimit;
    }


    /** Clear all collected messages. */
    public void clearMessages()
    {
        // Empties only the local buffer; nothing on the channel is touched.
        messages.delete(0, messages.length());
    }

    /**
     * Closes a connected interface.
     * @exception NoSuchFarEndException
     */
    public void disconnect()
        throws NoSuchFarEndException
    {
        // Dropped before super.disconnect so it is gone even if that throws, and listMessages then
        // builds a new one on the next channel.
        readingSupport = null;
        super.disconnect();
    }


    /**
     * List messages that are accumulated at the far end.
     * @return The collection of messages ready at by the channel.
     * @exception IOException
     * @exception AlreadyConnectedException
     * @exception NoSuchFarEndException
     */
    public String listMessages()
        throws IOException, NoSuchFarEndException, AlreadyConnectedException
    {
        if (null == readingSupport) {
            // Null if the channel is not yet located, in which case configureBlocking below throws
            // NullPointerException; a channel that is not selectable fails the cast.
            ReadableByteChannel channel = getReadableByteChannel();
            SelectableChannel selectableChannel = (SelectableChannel) channel;
            // Non-blocking, so reads below do not wait for data to arrive.
            selectableChannel.configureBlocking(false);
            readingSupport =
                new ClientServerSupport(channel, null, messageLengthLimit);
        }

        String message = null;
        // Drains every message currently available, ending at the first null, and follows each one
        // with "\r".
        do {
            message = readingSupport.readMessage();
            if (null != message) {
                messages.append(message).append(START_NEW_LINE);
            }
        } while (null != message);

        // Returns everything collected since the last clearMessages, not only messages read by
        // this call.
        return messages.toString();
    }
}
