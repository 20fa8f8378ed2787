/*
 * Stand-in for outside code (icebucket net), written from its callers here:
 * sends and receives messages over byte channels, each message being its
 * UTF-8 text followed by a newline.  Reading takes one byte at a time, so
 * nothing past the end of a message is taken from the channel.
 */
package icecube.icebucket.net;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;

public class ClientServerSupport
{
    private static final byte END_OF_MESSAGE = '\n';

    private final ReadableByteChannel readable;
    private final WritableByteChannel writable;
    private final int limit;
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    private final ByteBuffer oneByte = ByteBuffer.allocate(1);
    private Log log;
    private String identity;
    private boolean eavesDropping;

    public ClientServerSupport(ReadableByteChannel readable,
                               WritableByteChannel writable, int limit)
    {
        this.readable = readable;
        this.writable = writable;
        this.limit = limit;
    }

    public ClientServerSupport(SocketChannel channel, int limit)
    {
        this(channel, channel, limit);
    }

    /**
     * Gives the next whole message, or null while none is complete.
     *
     * @throws EOFException at end of stream.
     */
    public String readMessage()
        throws IOException
    {
        while (true) {
            oneByte.clear();
            int count = readable.read(oneByte);
            if (0 > count) {
                throw new EOFException();
            }
            if (0 == count) {
                return null;
            }
            if (END_OF_MESSAGE != oneByte.get(0)) {
                partial.write(oneByte.get(0));
            } else {
                String message = partial.toString(StandardCharsets.UTF_8);
                partial.reset();
                eavesDrop("read", message);
                return message;
            }
        }
    }

    /**
     * Writes the whole message, even on a non-blocking channel.
     *
     * @throws IOException when the message is longer than the limit.
     */
    public void writeMessage(String message)
        throws IOException
    {
        if (message.length() > limit) {
            throw new IOException("Message of " + message.length()
                                  + " characters is over the limit of "
                                  + limit);
        }
        ByteBuffer buffer = ByteBuffer.wrap(
            (message + '\n').getBytes(StandardCharsets.UTF_8));
        while (buffer.hasRemaining()) {
            if (0 == writable.write(buffer)) {
                Thread.yield();
            }
        }
        eavesDrop("wrote", message);
    }

    private void eavesDrop(String action, String message)
    {
        if (eavesDropping && null != log) {
            log.info(identity + " " + action + " \"" + message + "\"");
        }
    }

    public void setLog(Log log)
    {
        this.log = log;
    }

    public void setIdentity(String identity)
    {
        this.identity = identity;
    }

    public void setEavesDropping(boolean eavesDropping)
    {
        this.eavesDropping = eavesDropping;
    }
}
