/*
 * Checks that DelayedLocatorFactory passes locator requests to the factory class named in its
 * constructor. With a listener, the locators return null and report results as events; without
 * one, they return the channel directly. With no class set, making a locator fails with
 * IllegalStateException.
 */
package icecube.daq.common.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.junit.Test;

public class DelayedLocatorFactoryTest {

    @Test
    public void locatesThroughTheNamedFactoryOnItsThread() throws Exception {
        DelayedLocatorFactory factory = new DelayedLocatorFactory(
            PipeChannelLocatorFactory.class.getName());
        RecordingListener listener = new RecordingListener();
        try {
            // Each locator names the other as its far end, and content "c" selects which pair of
            // channels meets.
            ChannelLocator writer = factory.createChannelLocator("a", 1);
            ChannelLocator reader = factory.createChannelLocator("b", 2);
            // With a listener the call returns null; the channel arrives in a "writableLocated"
            // event.
            assertNull(writer.getWritableByteChannel("b", 2, "c", listener));
            ChannelLocationEvent written = (ChannelLocationEvent)
                listener.next("writableLocated");
            assertEquals("c", written.getContent());
            assertNull(reader.getReadableByteChannel("a", 1, "c", listener));
            ChannelLocationEvent read = (ChannelLocationEvent)
                listener.next("readableLocated");
            // Bytes written on the located writer come out of the located reader.
            assertEquals("hi", PipeChannelLocatorFactoryTest.transfer(
                (WritableByteChannel) written.getChannel(),
                (ReadableByteChannel) read.getChannel(), "hi"));
            assertEquals(PipeChannelLocatorFactory.class.getName(),
                         factory.getFactoryClass());

            // The reader still holds its end, so asking again after close fails; here the failure
            // arrives as a "writableFailure" event rather than being thrown.
            writer.closeWritableByteChannel("b", 2, "c");
            writer.getWritableByteChannel("b", 2, "c", listener);
            LocationFailureEvent failure = (LocationFailureEvent)
                listener.next("writableFailure");
            assertTrue(failure.getException()
                       instanceof AlreadyConnectedException);
        } finally {
            // Dispose runs in finally, so the factory is released even when an assertion fails.
            factory.dispose();
        }
    }

    @Test
    public void withoutAListenerTheChannelIsReturned() throws Exception {
        DelayedLocatorFactory factory = new DelayedLocatorFactory(
            PipeChannelLocatorFactory.class.getName());
        try {
            WritableByteChannel out = factory.createChannelLocator("a", 1)
                .getWritableByteChannel("b", 2, "c");
            ReadableByteChannel in = factory.createChannelLocator("b", 2)
                .getReadableByteChannel("a", 1, "c");
            assertEquals("hi", PipeChannelLocatorFactoryTest.transfer(
                out, in, "hi"));
        } finally {
            factory.dispose();
        }
    }

    @Test
    public void withoutAFactoryClassNoLocatorIsMade() {
        // The no-argument constructor sets no factory class.
        DelayedLocatorFactory factory = new DelayedLocatorFactory();
        try {
            factory.createChannelLocator("a", 1);
            fail("no factory class was set");
        } catch (IllegalStateException e) {
            // expected
        } finally {
            factory.dispose();
        }
    }
}
