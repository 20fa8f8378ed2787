/*
 * Stand-in for outside code (icebucket util), written from its callers here:
 * something that runs tasks later, on a thread of its own.
 */
package icecube.icebucket.util;

public interface Invoker
{
    /**
     * Queues a task to be run later.
     *
     * @param task the task to run.
     */
    void invokeLater(Runnable task);
}
