/*
 * Checks that PipeChannelLocatorFactory joins a writer and a reader that name each other with the
 * same content, whichever side asks first. Closing the writer gives the held reader end of stream.
 * The writer cannot reconnect until the reader closes too.
 */
package icecube.daq.common.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.junit.Test;

public class PipeChannelLocatorFactoryTest {

    /**
     * Writes the text, then reads until the buffer is full. The buffer size is text.length(),
     * which matches the byte count only for single-byte UTF-8 text such as the ASCII strings used
     * here.
     */
    static String transfer(WritableByteChannel out, ReadableByteChannel in,
                           String text) throws Exception {
        out.write(ByteBuffer.wrap(text.getBytes("UTF-8")));
        ByteBuffer buffer = ByteBuffer.allocate(text.length());
        while (buffer.hasRemaining()) {
            in.read(buffer);
        }
        return new String(buffer.array(), "UTF-8");
    }

    @Test
    public void writerAndReaderMeetWhicheverAsksFirst() throws Exception {
        PipeChannelLocatorFactory factory = new PipeChannelLocatorFactory();
        ChannelLocator writer = factory.createChannelLocator("a", 1);
        ChannelLocator reader = factory.createChannelLocator("b", 2);

        // Here the reader asks first, and for content "d" the writer does; different content forms
        // a separate pair.
        ReadableByteChannel in = reader.getReadableByteChannel("a", 1, "c");
        WritableByteChannel out = writer.getWritableByteChannel("b", 2, "c");
        assertEquals("hello", transfer(out, in, "hello"));

        WritableByteChannel out2 = writer.getWritableByteChannel("b", 2, "d");
        ReadableByteChannel in2 = reader.getReadableByteChannel("a", 1, "d");
        assertEquals("again", transfer(out2, in2, "again"));
    }

    @Test
    public void closingTheWriterGivesTheHeldReaderEndOfStream()
        throws Exception
    {
        PipeChannelLocatorFactory factory = new PipeChannelLocatorFactory();
        ChannelLocator writer = factory.createChannelLocator("a", 1);
        ChannelLocator reader = factory.createChannelLocator("b", 2);
        WritableByteChannel out = writer.getWritableByteChannel("b", 2, "c");
        ReadableByteChannel in = reader.getReadableByteChannel("a", 1, "c");

        // Closing the writer makes the reader's next read return -1. The reader's end stays held,
        // so a new writer request is refused.
        writer.closeWritableByteChannel("b", 2, "c");
        assertEquals(-1, in.read(ByteBuffer.allocate(1)));
        try {
            writer.getWritableByteChannel("b", 2, "c");
            fail("the reader still holds the channel");
        } catch (AlreadyConnectedException e) {
            // expected
        }

        // Once the reader closes too, the same locators and content form a fresh working pair.
        reader.closeReadableByteChannel("a", 1, "c");
        WritableByteChannel fresh = writer.getWritableByteChannel("b", 2, "c");
        assertEquals("new", transfer(fresh,
            reader.getReadableByteChannel("a", 1, "c"), "new"));
    }
}
