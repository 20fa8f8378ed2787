package icecube.daq.common.channels;

import icecube.icebucket.util.Invoker;
import icecube.icebucket.util.RunnableInvoker;
import icecube.icebucket.util.ThreadInvoker;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Class <tt>DelayedLocatorFactory</tt> produces <a
 * href="ChannelLocator.html">ChannelLocator</a> instances that delay the
 * location of a channel by forwarding the attempt to locate the channel to
 * a delegated ChannelLocator instance.  This allows for potentially long
 * running location attempts to successfully complete without blocking
 * the caller.
 */
public class DelayedLocatorFactory implements ChannelLocatorFactory {

    /**
     * Every locator this factory creates queues its lookups on this one invoker and thread.
     */
    private final RunnableInvoker invoker = new ThreadInvoker();
    private final Thread thread = new Thread(invoker);
    private ChannelLocatorFactory factory;
    private String clazz;

    /**
     * Constructor that requires {@link #setFactoryClass} be invoked
     * before {@link #createChannelLocator} will succeed.
     */
    public DelayedLocatorFactory() {
        // createChannelLocator throws IllegalStateException until setFactoryClass supplies a class
        // name.
        this((String) null);
    }

    /**
     * Constructor that will defer creation of the channel factory to
     * the companion creator method until {@link #createChannelLocator}
     * is invoked.
     *
     * @param clazz full name of the wrapped ChannelLocatorFactory implementation.
     * @see #setFactoryClass
     */
    public DelayedLocatorFactory(String clazz) {
        this.clazz = clazz;
        // The thread runs from construction until dispose is called, even if no locator is ever
        // created.
        this.thread.start();
    }

    /**
     * Constructor that will use the immediately use the specified factory
     * to create channel locators.
     *
     * @param factory non-<tt>null</tt> channel locator factory.
     */
    public DelayedLocatorFactory(ChannelLocatorFactory factory) {
        this.factory = factory;
        this.thread.start();
    }

    public ChannelLocator createChannelLocator(String type, int id) {
        if (null == type) {
            throw new NullPointerException(
                    "type can not be 'null'");
        }
        // The wrapped factory is loaded on the first call and reused afterwards. This check is not
        // synchronized.
        if (null == factory) {
            if (null == clazz) {
                throw new IllegalStateException(
                        "Now ChannelLocatorFactory has been defined.");
            }
            try {
                // The class must be visible to this class's loader and have an accessible
                // no-argument constructor. Failures are rethrown unchecked.
                Class clazz = getClass().getClassLoader().loadClass(this.clazz);
                factory = (ChannelLocatorFactory) clazz.newInstance();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
        }
        ChannelLocator locator = factory.createChannelLocator(type, id);
        // Closes on the returned locator run directly on the wrapped locator; only gets are
        // deferred to the thread.
        return new BoundLocator(type, id, locator, invoker);
    }

    /**
     * Stops the internal message queue processor thread.
     */
    public void dispose() {
        invoker.terminate();
    }

    /**
     * Gets the name of the class that is used to construct the wrapped
     * ChannelLocator.
     * 
     * @return channel locator factory class name.
     */
    public String getFactoryClass() {
        // Once a factory exists, its real class name is reported rather than the configured
        // string.
        if (null != factory) {
            return factory.getClass().getName();
        }
        return clazz;
    }

    /**
     * Sets the name of the class that will be used to construct the wrapped
     * ChannelLocator.  This method must be invoked prior to calling {@link
     * #createChannelLocator}.
     *
     * @param clazz name of an implementation of ChannelLocatorFactory.
     */
    public void setFactoryClass(String clazz) {
        // The class cannot change after a factory is loaded or passed to the constructor.
        if (null != factory) {
            throw new IllegalStateException("Factory already exists.");
        }
        this.clazz = clazz;
    }

    private static class BoundLocator extends ChannelLocatorSupport {
        private final Invoker invoker;
        private final ChannelLocator locator;

        BoundLocator(String type, int id, ChannelLocator locator,
                     Invoker invoker)
        {
            super(type, id);
            this.locator = locator;
            this.invoker = invoker;
        }

        /**
         * This runs on the caller's thread, so it can take effect before a get that is still
         * queued.
         */
        public void closeReadableByteChannel(FarEnd farEnd)
            throws NoSuchFarEndException
        {
            locator.closeReadableByteChannel(farEnd);
        }

        public void closeWritableByteChannel(FarEnd farEnd)
            throws NoSuchFarEndException
        {
            locator.closeWritableByteChannel(farEnd);
        }

        public ReadableByteChannel getReadableByteChannel(
                final FarEnd farEnd,
                final ChannelLocatorListener listener)
            throws LocationException
        {
            // Without a listener nothing could be told later, so the wrapped locator is asked
            // directly. A null channel from the wrapped locator produces no event.
            if (null == listener) {
                return locator.getReadableByteChannel(farEnd, null);
            }
            invoker.invokeLater(
                    new Runnable() {
                        public void run() {
                            try {
                                ReadableByteChannel bc = locator
                                    .getReadableByteChannel(farEnd, listener);
                                if (null != bc) {
                                    listener.readableByteChannelLocated(
                                            new ChannelLocationEvent(
                                                    this, farEnd, bc));
                                }
                            } catch (LocationException e) {
                                listener.readableByteChannelFailure(
                                        new LocationFailureEvent(
                                                this, farEnd, e));
                            }
                        }
                    });
        
            // With a listener this returns null; the channel or failure reaches the caller only
            // through the listener.
            return null;
        }

        public WritableByteChannel getWritableByteChannel(
                final FarEnd farEnd,
                final ChannelLocatorListener listener)
            throws LocationException
        {
            if (null == listener) {
                return locator.getWritableByteChannel(farEnd, null);
            }
            invoker.invokeLater(
                    new Runnable() {
                        public void run() {
                            try {
                                WritableByteChannel bc = locator
                                    .getWritableByteChannel(farEnd, listener);
                                if (null != bc) {
                                    listener.writableByteChannelLocated(
                                            new ChannelLocationEvent(
                                                    this, farEnd, bc));
                                }
                            } catch (LocationException e) {
                                listener.writableByteChannelFailure(
                                        new LocationFailureEvent(
                                                this, farEnd, e));
                            }
                        }
                    });
        
            return null;
        }
    }
}
