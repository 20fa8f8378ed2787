/*
 * Stand-in for outside code (the splicer, another system), written from its
 * callers here: the analysis a splicer feeds.
 */
package icecube.daq.splicer;

public interface SplicedAnalysis
{
}
