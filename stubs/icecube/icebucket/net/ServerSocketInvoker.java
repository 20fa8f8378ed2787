/*
 * Stand-in for outside code (icebucket net), written from its callers here:
 * a non-blocking server socket and its Selector, run by one thread that
 * runs queued tasks, selects, and runs the handler waiting for ready keys.
 */
package icecube.icebucket.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.LinkedList;

public abstract class ServerSocketInvoker
        implements Runnable
{
    private final Selector selector;
    private final ServerSocketChannel serverChannel;
    private final LinkedList tasks = new LinkedList();
    private Runnable readyHandler;
    private volatile boolean terminated;

    /**
     * Opens a server socket on the port, 0 meaning any free one.
     */
    protected ServerSocketInvoker(int port)
    {
        try {
            selector = Selector.open();
            serverChannel = ServerSocketChannel.open();
            serverChannel.socket().setReuseAddress(true);
            serverChannel.socket().bind(new InetSocketAddress(port));
            serverChannel.configureBlocking(false);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        } catch (IOException e) {
            throw new IllegalStateException("Can not open port " + port, e);
        }
    }

    /**
     * The handler that is run the first time keys are ready.
     */
    protected abstract Runnable getSelectHandler();

    public Selector getSelector()
    {
        return selector;
    }

    public int getPort()
    {
        return serverChannel.socket().getLocalPort();
    }

    /**
     * Runs the handler once, the next time keys are ready.
     */
    protected void invokeWhenReady(Runnable handler)
    {
        readyHandler = handler;
    }

    public void invokeLater(Runnable task)
    {
        synchronized (tasks) {
            tasks.addLast(task);
        }
        selector.wakeup();
    }

    public void invokeAndWait(final Runnable task)
    {
        final boolean[] done = new boolean[1];
        invokeLater(new Runnable() {
            public void run()
            {
                try {
                    task.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void terminate()
    {
        terminated = true;
        selector.wakeup();
    }

    public void run()
    {
        invokeWhenReady(getSelectHandler());
        try {
            while (!terminated) {
                while (true) {
                    Runnable task;
                    synchronized (tasks) {
                        if (tasks.isEmpty()) {
                            break;
                        }
                        task = (Runnable) tasks.removeFirst();
                    }
                    task.run();
                }
                if (0 < selector.select() && null != readyHandler) {
                    Runnable handler = readyHandler;
                    readyHandler = null;
                    handler.run();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                serverChannel.close();
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
