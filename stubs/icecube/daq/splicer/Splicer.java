/*
 * Stand-in for outside code (the splicer, another system), written from its
 * callers here: merges the ordered streams of its channels for an analysis.
 */
package icecube.daq.splicer;

import java.nio.channels.SelectableChannel;

public interface Splicer
{
    void addSpliceableChannel(SelectableChannel channel);

    void start();

    void stop();

    void forceStop();

    void dispose();

    String getStateString();
}
