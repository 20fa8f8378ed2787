/*
 * Test listener that queues each of the four ChannelLocatorListener callbacks as a pair of
 * callback label and event. A test thread takes them in arrival order with next and checks which
 * callback fired.
 */
package icecube.daq.common.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records each location event with the name of the callback that got it.
 */
public class RecordingListener implements ChannelLocatorListener {

    /**
     * Unbounded and thread-safe, so callbacks can add entries from whatever thread calls them
     * while next blocks in the test thread. Each entry is an Object pair of label and event.
     */
    private final BlockingQueue events = new LinkedBlockingQueue();

    public void readableByteChannelLocated(ChannelLocationEvent event) {
        events.add(new Object[] {"readableLocated", event});
    }

    public void readableByteChannelFailure(LocationFailureEvent event) {
        events.add(new Object[] {"readableFailure", event});
    }

    public void writableByteChannelLocated(ChannelLocationEvent event) {
        events.add(new Object[] {"writableLocated", event});
    }

    public void writableByteChannelFailure(LocationFailureEvent event) {
        events.add(new Object[] {"writableFailure", event});
    }

    /**
     * Waits for the next event, which must have reached the named callback.
     */
    public EventObject next(String callback) throws InterruptedException {
        // Waits at most ten seconds. When the wait runs out, poll gives null and the next
        // assertion fails, naming the expected callback.
        Object[] entry = (Object[]) events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event for " + callback, entry);
        // The entry is consumed whether or not the label matches, so a later next call sees the
        // following event.
        assertEquals(callback, entry[0]);
        return (EventObject) entry[1];
    }
}
