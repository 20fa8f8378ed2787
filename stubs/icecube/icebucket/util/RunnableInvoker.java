/*
 * Stand-in for outside code (icebucket util), written from its callers here:
 * an Invoker that is run by a thread and can be told to end.
 */
package icecube.icebucket.util;

public interface RunnableInvoker
        extends Invoker, Runnable
{
    /**
     * Tells the thread running this invoker to end.
     */
    void terminate();
}
