/*
 * Tests SocketLocatorFactory with two factories on self-chosen ports that share one locations
 * config, so a writer located through one can meet a reader located through the other. setUp must
 * create both factories before building the config, because the config embeds their ports;
 * tearDown disposes both after each test. The tests cover connecting in either order and passing
 * text through the resulting channels, failures for unknown ends and unreachable hosts, closing a
 * location still in progress, and dispose releasing the port. Callbacks are collected by
 * RecordingListener so each step can wait for its event.
 */
package icecube.daq.common.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

public class SocketLocatorFactoryTest {

    private SocketLocatorFactory first;
    private SocketLocatorFactory second;

    /**
     * A locations config naming a#1 at the first port and b#2 at the second.
     */
    public static Element config(int firstPort, int secondPort)
        throws Exception
    {
        // a#1 sits at firstPort with raw="false", and b#2 at secondPort with raw unset. With ports
        // 40001 and 40002, for example, the first factory's own port holds a#1 and the second's
        // holds b#2.
        String xml = "<locations>"
            + "<location><address host=\"localhost\" port=\"" + firstPort
            + "\" raw=\"false\"/><end type=\"a\" id=\"1\"/></location>"
            + "<location><address host=\"localhost\" port=\"" + secondPort
            + "\"/><end type=\"b\" id=\"2\"/></location>"
            + "</locations>";
        return parse(xml);
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))
            .getDocumentElement();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets each factory take any free port; getPort is read back afterwards to build
        // the config.
        first = new SocketLocatorFactory(0);
        second = new SocketLocatorFactory(0);
        Element config = config(first.getPort(), second.getPort());
        // Both factories get the same config, so each knows the address of both ends.
        first.setXmlConfig(config);
        second.setXmlConfig(config);
    }

    @After
    public void tearDown() {
        first.dispose();
        second.dispose();
    }

    private static String transfer(WritableByteChannel out,
                                   ReadableByteChannel in, String text)
        throws Exception
    {
        // Sends the text in one write call, then reads until the buffer is full or ten seconds
        // pass. The buffer is sized in characters, which matches the byte count only for
        // single-byte UTF-8 text such as the ASCII used here.
        out.write(ByteBuffer.wrap(text.getBytes("UTF-8")));
        ByteBuffer buffer = ByteBuffer.allocate(text.length());
        long deadline = System.currentTimeMillis() + 10000;
        while (buffer.hasRemaining()
               && System.currentTimeMillis() < deadline) {
            // A zero-byte read means nothing has arrived yet; the short sleep keeps the loop from
            // spinning.
            if (0 == in.read(buffer)) {
                Thread.sleep(10);
            }
        }
        // Decodes only the bytes that arrived, so a timeout yields a shorter string and the
        // caller's assertEquals shows what was read.
        return new String(buffer.array(), 0, buffer.position(), "UTF-8");
    }

    private void connect(String content, boolean writerFirst)
        throws Exception
    {
        RecordingListener writer = new RecordingListener();
        RecordingListener reader = new RecordingListener();
        ChannelLocationEvent written;
        ChannelLocationEvent read;
        // When writerFirst is set, the writer is located before any reader exists; otherwise the
        // reader is located first. Both orders must end with both callbacks fired.
        if (writerFirst) {
            // The channel is not returned directly: the call gives null and the channel arrives
            // through writableLocated.
            assertNull(first.createChannelLocator("a", 1)
                .getWritableByteChannel("b", 2, content, writer));
            written = (ChannelLocationEvent) writer.next("writableLocated");
            second.createChannelLocator("b", 2)
                .getReadableByteChannel("a", 1, content, reader);
            read = (ChannelLocationEvent) reader.next("readableLocated");
        } else {
            second.createChannelLocator("b", 2)
                .getReadableByteChannel("a", 1, content, reader);
            read = (ChannelLocationEvent) reader.next("readableLocated");
            first.createChannelLocator("a", 1)
                .getWritableByteChannel("b", 2, content, writer);
            written = (ChannelLocationEvent) writer.next("writableLocated");
        }
        // The writer's event carries the far end's type (b), and the reader's event carries the
        // far end's id (1) plus the content passed when locating.
        assertEquals("b", written.getType());
        assertEquals(1, read.getId());
        assertEquals(content, read.getContent());
        // Proves the two channels are joined: text written on the writer's channel comes back
        // unchanged from the reader's.
        assertEquals("text on " + content, transfer(
            (WritableByteChannel) written.getChannel(),
            (ReadableByteChannel) read.getChannel(), "text on " + content));
    }

    @Test
    public void writerAndReaderMeetInEitherOrder() throws Exception {
        connect("c", true);
        connect("d", false);
    }

    @Test
    public void anEndTheConfigDoesNotNameFails() throws Exception {
        RecordingListener listener = new RecordingListener();
        // z#9 appears in neither location, so the request must end in writableFailure carrying a
        // NoSuchFarEndException.
        first.createChannelLocator("a", 1)
            .getWritableByteChannel("z", 9, "c", listener);
        LocationFailureEvent failure =
            (LocationFailureEvent) listener.next("writableFailure");
        assertTrue(failure.getException() instanceof NoSuchFarEndException);
    }

    @Test
    public void closingAnEndBeingLocatedLeavesTheServerRunning()
        throws Exception
    {
        ChannelLocator locator = first.createChannelLocator("a", 1);
        locator.getWritableByteChannel("b", 2, "c", new RecordingListener());
        // Closes the writable location before it completes. The full connect that follows through
        // the same factory shows that closing it did not stop the factory's server.
        locator.closeWritableByteChannel("b", 2, "c");
        connect("d", true);
    }

    @Test
    public void aHostThatCanNotBeReachedFails() throws Exception {
        // Replaces only the first factory's config. b#2 now points at the broadcast address, which
        // takes no TCP connection, and z#9 at a name under the reserved .invalid domain, which
        // never resolves. Both the writable and the readable attempt must therefore end in failure
        // callbacks.
        first.setXmlConfig(parse("<locations><location>"
            + "<address host=\"255.255.255.255\" port=\"1\"/>"
            + "<end type=\"b\" id=\"2\"/></location><location>"
            + "<address host=\"no.such.host.invalid\" port=\"1\"/>"
            + "<end type=\"z\" id=\"9\"/></location></locations>"));
        RecordingListener listener = new RecordingListener();
        ChannelLocator locator = first.createChannelLocator("a", 1);
        locator.getWritableByteChannel("b", 2, "c", listener);
        // The listener is shared, so this next call consumes the writable failure before the
        // readable one is awaited.
        listener.next("writableFailure");
        locator.getReadableByteChannel("z", 9, "c", listener);
        listener.next("readableFailure");
    }

    /**
     * Waits until the port can be bound again.
     */
    public static void assertPortFreed(int port) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                // Binding succeeds only when nothing holds the port; the socket is closed at once
                // so the check itself does not keep the port. A failed bind retries every 50 ms
                // for up to ten seconds.
                new ServerSocket(port).close();
                return;
            } catch (java.io.IOException e) {
                assertTrue("port still held",
                           System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void disposeStopsTheServer() throws Exception {
        // tearDown disposes this factory again after the test, so dispose must tolerate a second
        // call.
        first.dispose();
        assertPortFreed(first.getPort());
    }
}
