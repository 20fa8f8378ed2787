/*
 * Stand-in for outside code (icebucket util), written from its callers here:
 * runs queued tasks, in order, on the thread that runs it until terminated.
 */
package icecube.icebucket.util;

import java.util.LinkedList;

public class ThreadInvoker
        implements RunnableInvoker
{
    private final LinkedList tasks = new LinkedList();
    private boolean terminated;

    public synchronized void invokeLater(Runnable task)
    {
        tasks.addLast(task);
        notifyAll();
    }

    public synchronized void terminate()
    {
        terminated = true;
        notifyAll();
    }

    public void run()
    {
        while (true) {
            Runnable task;
            synchronized (this) {
                while (!terminated && tasks.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (terminated) {
                    return;
                }
                task = (Runnable) tasks.removeFirst();
            }
            task.run();
        }
    }
}
