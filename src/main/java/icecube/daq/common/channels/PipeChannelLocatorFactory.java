/*
 * Connects locators made by one factory through in-process NIO pipes, one pipe per writer, reader
 * and content link. Every locator it creates shares the factory's two maps. The pipes map is keyed
 * by the writable form of an EndKey, so the writer's and the reader's requests find the same pipe
 * whichever comes first. The escapedReadables map marks readable keys whose source has been handed
 * out. All map access locks on the pipes map, and closing the writable end leaves the pipe in
 * place while a reader still holds its source.
 */
package icecube.daq.common.channels;

import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Map;

public class PipeChannelLocatorFactory implements ChannelLocatorFactory {

    /**
     * Values are placeholders; only the presence of a key matters.
     */
    private final Map escapedReadables = new HashMap();
    private final Map pipes = new HashMap();

    public ChannelLocator createChannelLocator(String type, int id) {
        if (null == type) {
            throw new NullPointerException(
                    "type can not be 'null'");
        }
        return new BoundLocator(type, id);
    }

    private void addEscapedReadable(EndKey endKey) {
        synchronized (pipes) {
            escapedReadables.put(endKey, new Object());
        }
    }

    private void addPipe(EndKey endKey, Pipe pipe) {
        // A readable key is swapped for its partner so both directions map to one entry; findPipe
        // and removePipe do the same.
        EndKey keyToUse;
        if (false == endKey.isReadable()) {
            keyToUse = endKey;
        } else {
            keyToUse = endKey.getOtherEnd();
        }
        synchronized (pipes) {
            pipes.put(keyToUse, pipe);
        }
    }

    private Pipe findPipe(EndKey endKey) {
        EndKey keyToUse;
        if (false == endKey.isReadable()) {
            keyToUse = endKey;
        } else {
            keyToUse = endKey.getOtherEnd();
        }

        synchronized (pipes) {
            return (Pipe) pipes.get(keyToUse);
        }
    }

    private boolean hasReadableEscaped(EndKey endKey) {
        synchronized (pipes) {
            return null != escapedReadables.get(endKey);
        }
    }

    private void removePipe(EndKey endKey) {
        EndKey keyToUse;
        if (false == endKey.isReadable()) {
            keyToUse = endKey;
        } else {
            keyToUse = endKey.getOtherEnd();
        }

        synchronized (pipes) {
            pipes.remove(keyToUse);
            escapedReadables.remove(endKey);
        }
    }

    private class BoundLocator extends ChannelLocatorSupport {

        BoundLocator(String type, int id) {
            super(type, id);
        }

        public synchronized void closeReadableByteChannel(FarEnd farEnd)
            throws NoSuchFarEndException
        {
            // Holds only this locator's lock; the lookup and the removal each take the pipes lock
            // separately. A missing pipe returns without error. If closing the source throws, the
            // sink stays open and the pipe stays mapped.
            EndKey endKey = new EndKey(this, farEnd, true);
            Pipe pipe = findPipe(endKey);
            if (null == pipe) {
                return;
            }
            try {
                pipe.source().close();
                pipe.sink().close();
                removePipe(endKey);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public synchronized void closeWritableByteChannel(FarEnd farEnd)
            throws NoSuchFarEndException
        {
            EndKey endKey = new EndKey(this, farEnd, false);
            Pipe pipe = findPipe(endKey);
            if (null == pipe) {
                return;
            }
            try {
                pipe.sink().close();
                EndKey other = endKey.getOtherEnd();
                // If a reader already holds the source, the pipe and its source stay so the reader
                // can drain the remaining bytes; closeReadableByteChannel removes the pipe later.
                if (false == hasReadableEscaped(other)) {
                    pipe.source().close();
                    removePipe(endKey);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public ReadableByteChannel getReadableByteChannel(
                FarEnd farEnd,
                ChannelLocatorListener listener)
            throws LocationException
        {
            EndKey endKey = new EndKey(this, farEnd, true);
            ReadableByteChannel rbc;
            // Holding the pipes lock across lookup, open and put keeps two callers from each
            // opening a pipe for the same link; the listener is never called.
            synchronized (pipes) {
                Pipe pipe = findPipe(endKey);
                try {
                    if (null == pipe) {
                        pipe = Pipe.open();
                        addPipe(endKey, pipe);
                    }
                    rbc = pipe.source();
                    addEscapedReadable(endKey);
                } catch (IOException e) {
                    throw new LocationException(e);
                }
            }
            
            return rbc;
        }

        public WritableByteChannel getWritableByteChannel(
                FarEnd farEnd,
                ChannelLocatorListener listener)
            throws LocationException
        {
            EndKey endKey = new EndKey(this, farEnd, false);
            WritableByteChannel wbc;
            synchronized (pipes) {
                Pipe pipe = findPipe(endKey);
                try {
                    if (null == pipe) {
                        pipe = Pipe.open();
                        addPipe(endKey, pipe);
                    } else if (!pipe.sink().isOpen()) {
                        throw new AlreadyConnectedException();
                    }
                    wbc = pipe.sink();
                } catch (IOException e) {
                    throw new LocationException(e);
                }
            }
            
            return wbc;
        }
    }
}
