/*
 * Plain stand-in for the splicer, another system that is not rebuilt here:
 * it keeps its channels and a lifecycle state, and merges nothing.
 */
package icecube.daq.splicer;

import java.nio.channels.SelectableChannel;
import java.util.ArrayList;
import java.util.List;

public class SplicerImpl
        implements Splicer
{
    private final SplicedAnalysis analysis;
    private final List channels = new ArrayList();
    private String state = "Stopped";

    public SplicerImpl(SplicedAnalysis analysis)
    {
        this.analysis = analysis;
    }

    /**
     * @throws IllegalStateException once the splicer is disposed.
     */
    public synchronized void addSpliceableChannel(SelectableChannel channel)
    {
        if ("Disposed".equals(state)) {
            throw new IllegalStateException("Splicer is disposed");
        }
        channels.add(channel);
    }

    public synchronized void start()
    {
        state = "Started";
    }

    public synchronized void stop()
    {
        state = "Stopped";
    }

    public synchronized void forceStop()
    {
        state = "Stopped";
    }

    public synchronized void dispose()
    {
        channels.clear();
        state = "Disposed";
    }

    public synchronized String getStateString()
    {
        return state;
    }
}
