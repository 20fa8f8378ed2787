/*
 * Locates socket-backed byte channels between named channel ends, acting as both client and server
 * on one selector-driven server. A locator request is queued to the server, which records a
 * ChannelStatus for the end in the shared channels map. It then looks up the far end's Address
 * from the XML configuration and either opens a raw TCP connection or speaks a short line
 * protocol. In that protocol the client sends OPEN or SHUT, a parameter count and the other end's
 * strings, and the server answers with a status string. Incoming connections are parsed by
 * ServerChannelHandler, which registers, replaces or refuses ends in the same map, guarded by
 * synchronizing on that map. Listener callbacks are queued to a separate callback thread, and
 * until setXmlConfig supplies addresses any outgoing location fails with NoSuchFarEndException.
 */
package icecube.daq.common.channels;

import icecube.daq.common.channels.locations.Address;
import icecube.daq.common.channels.locations.End;
import icecube.daq.common.channels.locations.Location;
import icecube.daq.common.channels.locations.Locations;
import icecube.icebucket.net.ClientServerSupport;
import icecube.icebucket.net.ServerSocketInvoker;
import icecube.icebucket.util.RunnableInvoker;
import icecube.icebucket.util.ThreadInvoker;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Owns two threads started in the constructor: one runs queued listener callbacks and one runs the
 * socket server with its selector; dispose terminates both.
 */
public class SocketLocatorFactory implements ChannelLocatorFactory
{

    private static final Log log =
        LogFactory.getLog(SocketLocatorFactory.class);
    /**
     * Invoker used to execute listener events.
     */
    private final RunnableInvoker callbackStack;
    /**
     * Maps each EndKey to its ChannelStatus. Caller threads, the server and the handlers all touch
     * it, so each get, put and remove is done inside synchronized(channels). It is package-visible
     * so the static SocketLocatorServer can reach it through its factory field.
     */
    final Map channels = new HashMap();
    private final SocketLocatorServer server;
    /**
     * Maps ConnectionEnd to the configured Address. setXmlConfig replaces it as a whole, and while
     * it is empty openChannel reports every far end as unknown.
     */
    private Map addresses = new HashMap();
    /**
     * Server reply to OPEN when the end already has an open socket that was handed to a listener.
     */
    private static final String ALREADY_CONNECTED = "-ACD";
    /**
     * Positive server reply to both OPEN and SHUT.
     */
    private static final String CONNECT_ACK = "+OK";
    /**
     * Server reply to SHUT when the stored readable socket was already delivered to a listener, so
     * the client must close its own side.
     */
    private static final String ESCAPED_END = "-ESC";

    private Element xmlConfig;
    /**
     * Server reply to OPEN for a readable end that already has a local listener waiting; the
     * client treats it as neither success nor failure.
     */
    private static final String DUPLICATED_CHANNEL = "-DUP";

    /**
     * Reply sent by UnknownCommand after it has collected the parameters of an unrecognised
     * command.
     */
    private static final String UNKNOWN_COMMAND = "-UKC";
    /**
     * Reply to SHUT when no entry exists for the named end.
     */
    private static final String UNKNOWN_END = "-UKE";

    /**
     * Locator for one type and id that holds no channel state itself. Each call builds an EndKey
     * from this locator, the far end and a readable flag, and forwards it to the server.
     */
    private class BoundLocator extends ChannelLocatorSupport
    {

        BoundLocator(String type, int id)
        {
            super(type, id);
        }

        public void closeReadableByteChannel(FarEnd farEnd)
                throws NoSuchFarEndException
        {

            // true marks the readable end and the writable methods pass false; the server's close
            // and locate paths branch on this flag.
            final EndKey endKey = new EndKey(this, farEnd, true);
            server.closeChannel(endKey);
        }

        public void closeWritableByteChannel(FarEnd farEnd)
                throws NoSuchFarEndException
        {

            final EndKey endKey = new EndKey(this, farEnd, false);
            server.closeChannel(endKey);
        }

        /**
         * Location is asynchronous. locateChannel returns null, so the channel reaches the caller
         * only through the listener's located callback.
         */
        public ReadableByteChannel getReadableByteChannel(FarEnd farEnd,
                                                          ChannelLocatorListener listener)
                throws NoSuchFarEndException
        {

            final EndKey endKey = new EndKey(this, farEnd, true);
            final ChannelLocatorListener listenerToUse;

            // A null listener is replaced by NULL_LISTENER so queued callbacks can call it without
            // a null check. That instance is also compared by identity in
            // fireChannelLocationEvent.
            if(null == listener) {
                listenerToUse = NULL_LISTENER;
            } else {
                listenerToUse = listener;
            }

            return server.locateChannel(endKey, listenerToUse);
        }

        public WritableByteChannel getWritableByteChannel(FarEnd farEnd,
                                                          ChannelLocatorListener listener)
                throws NoSuchFarEndException
        {

            final EndKey endKey = new EndKey(this, farEnd, false);
            final ChannelLocatorListener listenerToUse;

            if(null == listener) {
                listenerToUse = NULL_LISTENER;
            } else {
                listenerToUse = listener;
            }

            return server.locateChannel(endKey, listenerToUse);
        }
    }

    /**
     * Used by the no-argument constructor and by connectToServer when a configured Address carries
     * no port.
     */
    private static final int DEFAULT_PORT = 4567;

    /**
     * No-op listener. A readable channel delivered to it is not marked escaped, so the far end can
     * still replace it with OPEN or shut it with SHUT.
     */
    private static final ChannelLocatorListener NULL_LISTENER =
            new ChannelLocatorListener() {

                public void readableByteChannelLocated(ChannelLocationEvent
                                                               event)
                {
                }

                public void readableByteChannelFailure(LocationFailureEvent
                                                               event)
                {
                }

                public void writableByteChannelLocated(ChannelLocationEvent
                                                               event)
                {
                }

                public void writableByteChannelFailure(LocationFailureEvent
                                                               event)
                {
                }
            };

    /**
     * Attached to a SelectionKey as its attachment; ServerHandler dispatches connect-ready and
     * read-ready events to it, and register sets the attachment.
     */
    private interface ChannelHandler
    {
        void handleRead(SelectionKey key) throws IOException;

        void handleConnect(SelectionKey key) throws IOException;

        SelectionKey register(Selector selector) throws ClosedChannelException;
    }

    /**
     * One parsed server-side command, run by ServerChannelHandler once all of its parameters have
     * been read.
     */
    private interface ServerCommand
    {
        void execute(SelectionKey key) throws IOException;
    }

    /**
     * Builds the event on the calling thread but runs the listener on the callback thread, keeping
     * listener code off the server thread. The key's readable flag chooses which of the two
     * failure callbacks is invoked.
     */
    final void fireLocationFailureEvent(final EndKey endKey,
                                        LocationException e,
                                        final ChannelLocatorListener listener)
    {

        final LocationFailureEvent event =
                new LocationFailureEvent(this, endKey.getFarEnd(), e);

        if(endKey.isReadable()) {
            callbackStack.invokeLater(new Runnable() {

                public void run()
                {
                    listener.readableByteChannelFailure(event);
                }
            });
        } else {            // writable end
            callbackStack.invokeLater(new Runnable() {

                public void run()
                {
                    listener.writableByteChannelFailure(event);
                }
            });
        }
    }

    /**
     * Reads the channel from status, so status.setChannel must already have run; ConnectChannel's
     * writable branch relies on that order.
     */
    final void fireChannelLocationEvent(ChannelStatus status,
                                        final EndKey endKey,
                                        final ChannelLocatorListener listener)
    {

        final ChannelLocationEvent event =
                new ChannelLocationEvent(this, endKey.getFarEnd(),
                                         status.getChannel());

        fireChannelLocationEvent(status, endKey, listener, event);
    }

    private void fireChannelLocationEvent(ChannelStatus status,
                                          final EndKey endKey,
                                          final ChannelLocatorListener listener,
                                          final ChannelLocationEvent event)
    {

        // A readable channel delivered to a real listener is marked escaped, so isReadableCaptive
        // turns false. A later OPEN for the same end is then answered with -ACD, and a SHUT with
        // -ESC, instead of the socket being replaced or shut.
        if(endKey.isReadable()) {
            if(NULL_LISTENER != listener) {
                status.setEscapedReadable(true);
            }
            callbackStack.invokeLater(new Runnable() {

                public void run()
                {
                    listener.readableByteChannelLocated(event);
                }
            });
        } else {
            callbackStack.invokeLater(new Runnable() {

                public void run()
                {
                    listener.writableByteChannelLocated(event);
                }
            });
        }
    }

    /**
     * Command lines sent by the client and recognised by ServerChannelHandler.
     */
    private static final String CLOSE_COMMAND = "SHUT";
    private static final String CONNECT_COMMAND = "OPEN";

    private static final String CALLBACK_THREAD_NAME =
            "ChannelLocatorServer-callbacks";
    private static final String SERVER_THREAD_NAME = "ChannelLocatorServer";

    /**
     * Create a new <tt>SocketLocatorFactory</tt> instance.
     */
    public SocketLocatorFactory()
    {
        // Binds the server to DEFAULT_PORT.
        this(DEFAULT_PORT);
    }

    /**
     * Create a new <tt>SocketLocatorFactory</tt> instance.
     *
     */
    public SocketLocatorFactory(int port)
    {

        {                       // Setup callback stack
            // Every listener callback is queued on this invoker through invokeLater, so listeners
            // run on this named thread rather than on the server thread.
            final RunnableInvoker invoker = new ThreadInvoker();
            final Thread callbackInvokerThread =
                    new Thread(invoker, CALLBACK_THREAD_NAME);
            callbackInvokerThread.start();
            callbackStack = invoker;
        }

        {                       // Setup i/o stack
            // The server binds to port and runs on its own thread. LocateChannel and closeChannel
            // work reach it through invokeLater and invokeAndWait, and selected keys are handled
            // by ServerHandler.
            server = new SocketLocatorServer(this, port);
            final Thread serverThread =
                    new Thread(server, SERVER_THREAD_NAME);
            serverThread.start();
        }
    }

    /**
     * Create a {@link ChannelLocator} object which can be used to locate
     * {@link ReadableByteChannel} or {@link WritableByteChannel} objects.
     *
     * @param type  Logical type of located channels.
     * @param index Logical index of located channels.
     * @return Channel locator initialized with given data.
     * @throws NullPointerException When type is null.
     */
    public ChannelLocator createChannelLocator(String type, int index)
    {
        // index is not checked, so any int is accepted as the logical index.
        if(null == type) {
            throw new NullPointerException("type can not be 'null'");
        }
        return new BoundLocator(type, index);
    }

    public void dispose()
    {
        server.terminate();
        callbackStack.terminate();
    }

    /**
     * Returns the port number that <tt>ChannelLocator</tt> objects created by
     * this factory will use.
     *
     * @return This factory's port number.
     */
    public int getPort()
    {
        return server.getPort();
    }

    /**
     * Get the active configuration document.
     *
     * @return DOM Tree representing this factory's configuration.
     */
    public Element getXmlConfig()
    {
        return xmlConfig;
    }

    /**
     * Set the active configuration document.
     *
     * @param xmlConfig DOM Tree representing this factory's configuration.
     *
     * @throws javax.xml.bind.JAXBException
     */
    public void setXmlConfig(Element xmlConfig) throws JAXBException
    {
        // Parsing runs first, so a JAXBException leaves both the old address map and the old
        // config in place. A successful parse replaces the map entirely rather than merging with
        // it.
        addresses = parseXmlConfig(xmlConfig);
        this.xmlConfig = xmlConfig;
    }

    public static int getDefaultPort()
    {
        return DEFAULT_PORT;
    }

    /**
     * Outgoing connection for one end, shared by the raw and protocol handlers. The location event
     * is built up front around this socket. located turns true once the socket has been delivered
     * to a waiting listener.
     */
    private abstract class ClientChannelHandler implements ChannelHandler
    {
        private final EndKey endKey;
        private boolean located;
        private final ChannelLocationEvent locationEvent;
        private final SocketChannel channel;

        protected ClientChannelHandler(SocketChannel channel, EndKey endKey)
                throws IOException
        {

            this.channel = channel;
            // Non-blocking mode lets the selector drive connect completion and reads.
            channel.configureBlocking(false);

            this.endKey = endKey;
            locationEvent =
                    new ChannelLocationEvent(SocketLocatorFactory.this,
                                             endKey.getFarEnd(), channel);
        }

        protected void channelLocated(SelectionKey selectionKey)
        {
            // A readable end's socket goes to the user as the data channel, so the selector stops
            // watching it. A writable end keeps its key, so a later EOF can still unbind it in
            // handleRead.
            if(endKey.isReadable()) {
                selectionKey.cancel();
            }
            synchronized(channels) {
                final ChannelStatus status =
                        (ChannelStatus)channels.get(endKey);

                // The entry may have been removed by closeChannel or may no longer have a listener
                // waiting. In that case the new socket is shut and closed, and the entry is
                // dropped instead of being delivered.
                if(null == status || !status.isListenerWaiting()) {
                    channels.remove(endKey);
                    destroyChannel(endKey, channel);
                    return; // abandoned by listener
                } else {
                    // located lets the EOF path in handleRead remove the map entry only for ends
                    // that were actually bound.
                    located = true;
                    final ChannelLocatorListener listener =
                            status.getListener();
                    // setChannel clears the listener and resets escapedReadable; the event then
                    // marks it escaped again for a readable end with a real listener.
                    status.setChannel(channel);

                    fireChannelLocationEvent(status, endKey, listener,
                                             locationEvent);
                }
            }

            log.info("Channel end \"" + endKey +
                     "\" has been bound to:");
            log.info("    " + channel);
        }

        SocketChannel getChannel()
        {
            return channel;
        }

        protected EndKey getEndKey()
        {
            return endKey;
        }

        protected boolean isLocated()
        {
            synchronized(channels) {
                return located;
            }
        }

        /**
         * Reports failure only while a listener is still waiting. The entry is removed so that a
         * later locate starts over with a fresh ChannelStatus.
         */
        protected void locationFailed(LocationException e)
        {
            synchronized(channels) {
                final ChannelStatus status =
                        (ChannelStatus)channels.get(endKey);

                if(null != status && status.isListenerWaiting()) {
                    channels.remove(endKey);
                    fireLocationFailureEvent(endKey, e, status.getListener());
                }
            }
        }

        void setChannelInEvent(SocketChannel channel)
        {
            locationEvent.setChannel(channel);
        }
    }

    /**
     * Client side of the line protocol. Once the TCP connect completes it sends the command, the
     * parameter count and each parameter, then passes every trimmed reply line to handleMessage.
     */
    private abstract class ProtocolHandler extends ClientChannelHandler
    {
        private final ClientServerSupport support;

        protected ProtocolHandler(SocketChannel channel, EndKey endKey)
                throws IOException
        {

            super(channel, endKey);

            support = new ClientServerSupport(channel, 80);
            support.setLog(log);
            support.setIdentity("Client");
            support.setEavesDropping(true);
        }

        protected abstract String getCommandString();

        protected abstract String[] getConnectionStrings();

        protected abstract void handleMessage(String message, SelectionKey key)
                throws IOException;

        public void handleRead(SelectionKey key) throws IOException
        {

            String message = null;
            try {
                final String rawMessage = support.readMessage();
                // no complete message may be available yet
                message = null == rawMessage ? null : rawMessage.trim();
            } catch(EOFException e) {

                // On EOF this client connection is closed. If it had been bound, its entry is
                // removed so the end can be located again.
                synchronized(channels) {
                    if(isLocated()) {
                        final EndKey endKey = getEndKey();

                        channels.remove(endKey);

                        log.info("Channel end \"" + endKey +
                                 "\" has been unbound");
                    }
                }

                key.cancel();
                getChannel().close();
                return;
            } catch(IOException e) {
                // Other read errors go to the waiting listener, if any, as a LocationException.
                locationFailed(new LocationException(e));
                return;
            }

            // message is null when no complete line is ready; each handleMessage does nothing for
            // null.
            handleMessage(message, key);
        }

        public void handleConnect(SelectionKey key)
        {
            try {
                // finishConnect returns false while the connect is still pending. The key then
                // keeps OP_CONNECT and this method runs again on the next connect-ready event.
                if(getChannel().finishConnect()) {
                    // disable connect bit
                    key.interestOps(SelectionKey.OP_READ);

                    // Wire order is command, count, then each string. With three strings the lines
                    // are OPEN, 3 and the three strings in order.
                    support.writeMessage(getCommandString());

                    final String[] strings = getConnectionStrings();

                    final int count = strings.length;
                    // When there are no strings, no count line is written and only the command is
                    // sent.
                    if(0 != count) {
                        support.writeMessage(Integer.toString(count));

                        for(int index = 0; count != index; index++) {
                            support.writeMessage(strings[index]);
                        }
                    }
                }
            } catch(IOException e) {
                locationFailed(new LocationException(e));
            }
        }

        public SelectionKey register(Selector selector)
                throws ClosedChannelException
        {
            // Connect interest drives handleConnect, and read interest picks up the server's reply
            // once the command has been sent.
            return getChannel().register(selector, SelectionKey.OP_READ
                                                   | SelectionKey.OP_CONNECT,
                                         this);
        }
    }

    /**
     * Sends OPEN with the other end's strings and, on +OK, makes this same socket the located
     * channel.
     */
    private class ConnectProtocolHandler extends ProtocolHandler
    {
        private ConnectProtocolHandler(SocketChannel channel, EndKey endKey)
                throws IOException
        {

            super(channel, endKey);
        }

        protected String getCommandString()
        {
            return CONNECT_COMMAND;
        }

        protected String[] getConnectionStrings()
        {
            return getEndKey().getOtherEnd().getStrings();
        }

        protected void handleMessage(String message, SelectionKey key)
                throws IOException
        {
            if(null != message) {
                // The protocol socket itself becomes the data channel: channelLocated stores it in
                // the status and delivers it to the listener.
                if(CONNECT_ACK.equals(message)) {
                    channelLocated(key);
                    return;
                }

                // -DUP is not reported, so the listener stays registered as waiting in channels.
                if(DUPLICATED_CHANNEL.equals(message)) {
                    // only the connection is closed
                } else if(ALREADY_CONNECTED.equals(message)) {
                    locationFailed(new AlreadyConnectedException());
                } else {
                    // Any other reply is reported as a generic LocationException.
                    locationFailed(new LocationException(
                            new IOException("I am very confused!")));
                }

                // close connection
                getChannel().socket().shutdownOutput();
            }
        }
    }

    /**
     * Sends SHUT with the other end's strings so the far end drops its stored socket.
     * connectedChannel is the local writable socket that may have to be closed here.
     */
    private class CloseProtocolHandler extends ProtocolHandler
    {

        private SocketChannel connectedChannel;

        private CloseProtocolHandler(SocketChannel channel, EndKey endKey,
                                     SocketChannel connectedChannel)
                throws IOException
        {

            super(channel, endKey);
            this.connectedChannel = connectedChannel;
        }

        protected String getCommandString()
        {
            return CLOSE_COMMAND;
        }

        protected String[] getConnectionStrings()
        {
            return getEndKey().getOtherEnd().getStrings();
        }

        protected void handleMessage(String message, SelectionKey key)
                throws IOException
        {

            // Each complete reply ends with only the protocol connection being shut. -UKE and
            // unrecognised replies leave connectedChannel as it is.
            if(null != message) {
                // +OK means the far end shut its stored socket itself, so nothing is done locally.
                if(CONNECT_ACK.equals(message)) {
                    // not an error
                } else if(ESCAPED_END.equals(message)) {
                    // -ESC means the far end's socket was already handed to a listener, so this
                    // side closes its own writable socket instead.
                    connectedChannel.close();
                }

                // close connection
                getChannel().socket().shutdownOutput();
            }
        }
    }

    /**
     * Plain TCP connection with no handshake: the end counts as located as soon as the connect
     * finishes.
     */
    private class RawChannelHandler extends ClientChannelHandler
    {

        /**
         * One-byte buffer. The raw channel is write-only from this side, so any readable data is
         * treated as an error.
         */
        private ByteBuffer readData = ByteBuffer.allocate(1);

        RawChannelHandler(SocketChannel channel, EndKey endKey)
                throws IOException
        {

            super(channel, endKey);
        }

        public void handleRead(SelectionKey key) throws IOException
        {
            try {
                // Unless the read throws EOFException, control reaches the IOException below,
                // which ServerHandler catches and prints.
                getChannel().read(readData);
            } catch(EOFException e) {

                key.cancel();
                getChannel().close();
                return;
            }

            // shouldn't get any information from "far end"
            throw new IOException("Writable end got readable data!");
        }

        public void handleConnect(SelectionKey key) throws IOException
        {
            try {
                if(getChannel().finishConnect()) {
                    channelLocated(key);
                }
            } catch(IOException e) {
                locationFailed(new LocationException(e));
            }
        }

        public SelectionKey register(Selector selector)
                throws ClosedChannelException
        {
            // Connect interest only, since no reply is expected on a raw channel.
            return getChannel().register(selector, SelectionKey.OP_CONNECT,
                                         this);
        }
    }

    /**
     * Server side of one accepted connection, run as a small state machine fed by handleRead. A
     * null executor means the command line is awaited, and a null commandParameters means the
     * count line is awaited. After that, currentComponent counts parameters until it reaches
     * endComponent and the command runs.
     */
    private class ServerChannelHandler implements ChannelHandler
    {
        private final SocketChannel channel;
        private ServerCommand executor;
        private boolean commandComplete;
        private String[] commandParameters;
        private int currentComponent;
        private int endComponent;
        private EndKey locatedEndKey;
        private final ClientServerSupport support;

        ServerChannelHandler(SocketChannel channel) throws IOException
        {
            this.channel = channel;
            channel.configureBlocking(false);

            support = new ClientServerSupport(channel, 80);
            support.setLog(log);
            support.setIdentity("Server");
            support.setEavesDropping(log.isDebugEnabled());
        }

        private void channelLocated(EndKey endKey, SelectionKey selectionKey)
                throws IOException
        {
            // A readable end's socket becomes the stored data channel, so the selector stops
            // reading it. A writable end keeps its read key so that EOF can unbind it.
            if(endKey.isReadable()) {
                selectionKey.cancel();
            }
            synchronized(channels) {
                // Remembered so that EOF in handleRead can remove this end from channels.
                locatedEndKey = endKey;
            }
            support.writeMessage(CONNECT_ACK);

            log.info("Channel end \"" + endKey +
                     "\" has been bound to:");
            log.info("    " + channel);
        }

        public void handleRead(SelectionKey key) throws IOException
        {
            String message = null;
            try {
                message = support.readMessage();
            } catch(EOFException e) {

                // Remote close: unbind the end this connection was serving, if any, then release
                // the key and the socket.
                synchronized(channels) {
                    if(null != locatedEndKey) {
                        channels.remove(locatedEndKey);

                        log.info("Channel end \"" + locatedEndKey +
                                 "\" has been unbound");
                    }
                }

                key.cancel();
                channel.close();
                return;
            }

            // A command has already run on this connection; further input is logged and then still
            // processed.
            if(commandComplete) {
                log.warn("Error in server, channel not released after command!");
                // fall through
            }

            // Consumes every complete line now available. The loop ends when readMessage returns
            // null or the last parameter has arrived, and the state carries over to the next read
            // event.
            while(null != message) {

                // The first line chooses the command. An unknown one still collects its parameters
                // and then answers -UKC.
                if(null == executor) {
                    if(CONNECT_COMMAND.equals(message)) {
                        executor = new ConnectChannel();

                        // expecting number of parameters
                        endComponent = -1;
                    } else if(CLOSE_COMMAND.equals(message)) {
                        executor = new CloseChannel();

                        // expecting number of parameters
                        endComponent = -1;
                    } else {
                        executor = new UnknownCommand();

                        endComponent = -1;
                    }

                    // no change to currentComponent or support parameters
                } else {
                    // The second line is the count. parseParameterCount closes the connection and
                    // throws on a negative or non-numeric value.
                    if(null == commandParameters) {
                        // parameter setup
                        endComponent = parseParameterCount(message, key);
                        commandParameters = new String[0];
                    } else {
                        // set data
                        if(commandParameters.length == currentComponent) {
                            // The array grows lazily up to endComponent; with a count of 5 its
                            // length goes 0, 1, 2, 4, 5.
                            commandParameters =
                                    growParameters(commandParameters,
                                                   endComponent);
                        }
                        commandParameters[currentComponent] = message;
                        currentComponent += 1;
                    }
                }

                // Reading stops as soon as the last parameter arrives. With a count of 0,
                // currentComponent and endComponent are both 0 right after the count line, so the
                // command runs with an empty parameter array.
                if(null == executor || endComponent != currentComponent) {
                    message = support.readMessage();
                } else {        // skip read and execute
                    message = null;
                }
            }

            if(null != executor) {
                // The check on 0 excludes the -1 held while the count line is still awaited.
                if(0 <= endComponent && endComponent == currentComponent) {
                    executor.execute(key);

                    commandComplete = true;
                }
            }
        }

        /**
         * Accepted sockets are already connected. ServerHandler calls this right after accept with
         * the listening key, and nothing needs doing.
         */
        public void handleConnect(SelectionKey key) throws IOException
        {
        }

        /**
         * A non-numeric line becomes -1. Any negative count cancels the key and closes the socket
         * before throwing, and ServerHandler catches and prints the exception.
         */
        private int parseParameterCount(String message, SelectionKey key)
                throws IOException
        {
            int count;
            try {
                count = Integer.parseInt(message);
            } catch(NumberFormatException e) {
                count = -1;
            }
            if(0 > count) {
                key.cancel();
                channel.close();
                throw new IOException("Invalid parameter count \"" +
                                      message + "\"");
            }
            return count;
        }

        /**
         * Roughly doubles from a minimum step of 1, capped at total. For total 5: length 0 gives
         * min(5, 1) = 1, then 2, 4, and min(5, 8) = 5. Existing entries are copied and new slots
         * start null.
         */
        private String[] growParameters(String[] current, int total)
        {
            final int length = current.length;
            final int newLength =
                    Math.min(total, length + Math.max(1, length));
            final String[] result = new String[newLength];
            System.arraycopy(current, 0, result, 0, length);
            return result;
        }

        public SelectionKey register(Selector selector)
                throws ClosedChannelException
        {

            // Read interest only, because commands arrive from the client.
            return channel.register(selector, SelectionKey.OP_READ, this);
        }

        /**
         * Handles SHUT; the parameters name the end whose stored socket should be released.
         */
        private class CloseChannel implements ServerCommand
        {
            public void execute(SelectionKey key) throws IOException
            {
                final EndKey endKey = new EndKey(commandParameters);

                synchronized(channels) {
                    final ChannelStatus status =
                            (ChannelStatus)channels.get(endKey);

                    if(null == status) {
                        support.writeMessage(UNKNOWN_END);
                    } else {
                        // A captive socket (stored but not handed to a real listener) has its
                        // entry dropped and its output shut, then +OK is sent. Otherwise -ESC
                        // tells the client to close its own side.
                        if(status.isReadableCaptive()) {
                            channels.remove(endKey);
                            status.getChannel().socket().shutdownOutput();

                            log.info("Channel end \"" + endKey +
                                     "\" has been unbound");

                            support.writeMessage(CONNECT_ACK);
                        } else {
                            support.writeMessage(ESCAPED_END);
                        }
                    }
                }

                // no longer care about this channel
                channel.socket().shutdownOutput();
            }
        }

        /**
         * Handles OPEN by deciding whether this incoming socket may become the channel for the
         * named end.
         */
        private class ConnectChannel implements ServerCommand
        {
            public void execute(SelectionKey key) throws IOException
            {
                final EndKey endKey = new EndKey(commandParameters);

                synchronized(channels) {
                    final ChannelStatus status =
                            (ChannelStatus)channels.get(endKey);

                    // With no entry, this socket is stored and acknowledged. A later locate for
                    // the end finds it through isConnectionOpen and is told at once.
                    if(null == status) {
                        channels.put(endKey, new ChannelStatus(channel));
                        channelLocated(endKey, key);
                    } else if(status.isConnectionClosed()
                              || status.isReadableCaptive()) {

                        // Reached when the stored socket is closed or still captive. A captive one
                        // is shut first, then this socket replaces it.
                        if(status.isReadableCaptive()) {
                            status.getChannel().socket().shutdownOutput();

                            log.info("Channel end \"" + endKey +
                                     "\" has been unbound");
                        }

                        status.setChannel(channel);

                        channelLocated(endKey, key);
                    } else if(status.isListenerWaiting()) {
                        if(endKey.isReadable()) {
                            support.writeMessage(DUPLICATED_CHANNEL);

                            // no longer care about this channel
                            channel.socket().shutdownOutput();
                        } else {
                            channelLocated(endKey, key);

                            // The listener is read before setChannel, which clears it. setChannel
                            // must run before the event, which takes the channel from status.
                            final ChannelLocatorListener listener =
                                    status.getListener();

                            status.setChannel(channel);
                            fireChannelLocationEvent(status, endKey, listener);
                        }
                    } else {
                        // The stored socket is open and has escaped to a real listener, so this
                        // connection is refused with -ACD.
                        support.writeMessage(ALREADY_CONNECTED);

                        // no longer care about this channel
                        channel.socket().shutdownOutput();
                    }
                }
            }
        }

        /**
         * Answers any unrecognised command once its declared parameters have been read.
         */
        private class UnknownCommand implements ServerCommand
        {
            UnknownCommand()
            {
            }

            public void execute(SelectionKey key) throws IOException
            {
                support.writeMessage(UNKNOWN_COMMAND);

                // no longer care about this channel
                channel.socket().shutdownOutput();
            }
        }
    }

    /**
     * Shuts output, then closes the socket. An IOException is printed rather than thrown, so
     * callers on the server thread carry on.
     */
    static void destroyChannel(EndKey endKey, SocketChannel channel)
    {
        // Clean up the old one
        try {
            channel.socket().shutdownOutput();
            channel.close();
            log.info("Channel end \"" + endKey +
                     "\" has been unbound");
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * State of one end: either a listener waiting with no channel, or a bound channel whose
     * listener setChannel has cleared. escapedReadable records that a readable channel was
     * delivered to a real listener.
     */
    class ChannelStatus
    {
        private ChannelLocatorListener listener;
        private SocketChannel channel;
        private boolean escapedReadable;

        private ChannelStatus(ChannelLocatorListener listener)
        {
            this.listener = listener;
            // no value is set for escapedReadable
        }

        private ChannelStatus(SocketChannel channel)
        {
            this.channel = channel;
            // no value is set for escapedReadable
        }

        final SocketChannel getChannel()
        {
            return channel;
        }

        private ChannelLocatorListener getListener()
        {
            return listener;
        }

        private boolean isReadableCaptive()
        {
            // Captive means bound but not yet handed to a real listener, so the far end may still
            // replace or shut it.
            return null != channel && !escapedReadable;
        }

        private boolean isConnectionClosed()
        {
            // Both this and isConnectionOpen return false while no channel is set.
            return null != channel && !channel.isOpen();
        }

        final boolean isConnectionOpen()
        {
            return null != channel && channel.isOpen();
        }

        final boolean isListenerWaiting()
        {
            return null != listener;
        }

        private void setChannel(SocketChannel channel)
        {
            listener = null;
            this.channel = channel;
            escapedReadable = false;
        }

        final void setListener(ChannelLocatorListener listener)
        {
            // The listener may only change while no channel is bound.
            if(null != channel) {
                throw new IllegalStateException("Can not change listener after channel has been set.");
            }
            this.listener = listener;
        }

        private void setEscapedReadable(boolean escapedReadable)
        {
            this.escapedReadable = escapedReadable;
        }
    }

    /**
     * Drains one batch of selected keys. An accept creates and registers a ServerChannelHandler,
     * and connect and read events go to the key's attached ChannelHandler.
     */
    abstract class ServerHandler implements Runnable
    {
        protected abstract Iterator getIterator();

        public void run()
        {
            final Iterator iterator = getIterator();

            while(iterator.hasNext()) {
                ChannelHandler channelHandler;
                SelectionKey key = (SelectionKey)iterator.next();
                try {
                    // Each check re-tests isValid because an earlier handler call may have
                    // cancelled the key, for example when channelLocated cancels a readable end.
                    if(key.isValid() && key.isAcceptable()) {
                        ServerSocketChannel serverChannel =
                                (ServerSocketChannel)key.channel();
                        SocketChannel channel = serverChannel.accept();

                        channelHandler = new ServerChannelHandler(channel);

                        // register attaches the new handler to the new key. handleConnect here
                        // receives the listening key and does nothing for this handler type.
                        channelHandler.register(key.selector());

                        channelHandler.handleConnect(key);
                    }
                    if(key.isValid() && key.isConnectable()) {
                        channelHandler = (ChannelHandler)key.attachment();
                        channelHandler.handleConnect(key);
                    }
                    if(key.isValid() && key.isReadable()) {
                        channelHandler = (ChannelHandler)key.attachment();
                        try {
                            channelHandler.handleRead(key);
                        } catch(EOFException e) {
                            // An EOF escaping handleRead only cancels the key.
                            log.info("Connection aborted before it was bound to:");
                            key.cancel();
                        }
                    }
                } catch(ClosedChannelException e) {
                    e.printStackTrace();
                    // eat this frelling checked exception
                } catch(IOException e) {
                    e.printStackTrace();
                    // eat this frelling checked exception
                }

                // The Selector API leaves keys in the selected set until they are removed, so each
                // processed key is removed here or it would be handled again.
                iterator.remove();
            }
        }
    }

    static class SocketLocatorServer extends ServerSocketInvoker
    {
        private Runnable selectHandler;
        final SocketLocatorFactory factory;

        SocketLocatorServer(SocketLocatorFactory factory, int port)
        {
            super(port);
            this.factory = factory;
        }

        protected Runnable getSelectHandler()
        {
            if(null == selectHandler) {
                // Created once and reused. factory.new is needed because ServerHandler is an inner
                // class of the factory.
                selectHandler = factory.new ServerHandler()
                {
                    protected Iterator getIterator()
                    {
                        return getSelector().selectedKeys().iterator();
                    }

                    public void run()
                    {
                        // Schedules itself again through invokeWhenReady before processing, so
                        // each run arranges the next one.
                        invokeWhenReady(getSelectHandler());
                        super.run();
                    }
                };
            }

            return selectHandler;
        }

        /**
         * Runs on the server through invokeAndWait, so the caller returns after the entry is
         * removed. An entry whose listener is still waiting is just dropped, and a socket that
         * connects later is destroyed in channelLocated.
         */
        void closeChannel(final EndKey endKey)
        {
            invokeAndWait(new Runnable() {

                public void run()
                {

                    synchronized(factory.channels) {
                        final ChannelStatus status =
                                (ChannelStatus)factory.channels.get(endKey);

                        if(null == status) {
                            return;
                        }

                        factory.channels.remove(endKey);

                        if(!status.isListenerWaiting()) {
                            if(endKey.isReadable()) {
                                destroyChannel(endKey, status.getChannel());
                            } else {    // writable end
                                closeWritable(status, endKey);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Closing a writable end has to tell the far end. For a raw address the stored socket is
         * destroyed at once; otherwise a new connection sends SHUT and the reply decides whether
         * the stored socket is closed.
         */
        final void closeWritable(ChannelStatus status, EndKey endKey)
        {
            try {
                SocketChannel channel = SocketChannel.open();

                final ChannelHandler channelHandler;
                final Object addressKey = endKey.getTargetChannelEnd();
                final Address address =
                        (Address)factory.addresses.get(addressKey);

                if(address.isRaw()) {
                    channel.close();
                    destroyChannel(endKey, status.getChannel());
                    return;
                } else {
                    channelHandler =
                            factory.new CloseProtocolHandler(channel, endKey,
                                                             status.getChannel());
                }
                connectToServer(address, channelHandler, channel);
            } catch(IOException e) {
                e.printStackTrace();
                // eat this frelling checked exception
            }
        }

        private void connectToServer(Address address, ChannelHandler channelHandler, SocketChannel channel) throws IOException
        {
            final int portToUse;

            { // handle port
                // A missing port falls back to DEFAULT_PORT.
                BigInteger suppliedPort = address.getPort();

                if(null == suppliedPort) {
                    portToUse = getDefaultPort();
                } else {
                    // BigInteger.intValue keeps only the low 32 bits of larger values.
                    portToUse = suppliedPort.intValue();
                }
            }

            final InetSocketAddress inetAddress =
                    new InetSocketAddress(address.getHost(), portToUse);

            // Registering before connect lets a pending connect be reported through OP_CONNECT.
            final SelectionKey key = channelHandler.register(getSelector());

            try {
                final boolean connected = channel.connect(inetAddress);

                // On an immediate connect, handleConnect is called directly; finishConnect on an
                // already connected socket returns true.
                if(connected) {
                    channelHandler.handleConnect(key);
                }
            } catch(IOException e) {
                // On failure the key and socket are released before rethrowing. An unresolved host
                // is turned into UnknownHostException so callers only see IOException.
                key.cancel();
                channel.close();
                throw e;
            } catch(UnresolvedAddressException e) {
                key.cancel();
                channel.close();
                throw new UnknownHostException(address.getHost());
            }
        }

        /**
         * Start locating the channel identified by the given end. The
         * listener is told when the channel has been located or when
         * location failed.
         *
         * @param endKey End identity.
         * @param listener Listener to be told of the outcome.
         *
         * @return Always <tt>null</tt>, see {@link ChannelLocatorListener}.
         */
        SocketChannel locateChannel(EndKey endKey,
                                    ChannelLocatorListener listener)
        {
            invokeLater(new LocateChannel(listener, endKey));
            return null;
        }

        private class LocateChannel implements Runnable
        {

            private EndKey endKey;
            private ChannelLocatorListener listener;

            private LocateChannel(final ChannelLocatorListener listener, EndKey endKey)
            {
                this.endKey = endKey;
                this.listener = listener;
            }

            public void run()
            {

                synchronized(factory.channels) {
                    final ChannelStatus status =
                            (ChannelStatus)factory.channels.get(endKey);

                    // Delivers the stored open socket at once; no outgoing connection is made.
                    if(null != status && status.isConnectionOpen()) {
                        // far end has already connected
                        factory.fireChannelLocationEvent(status, endKey,
                                                         listener);
                        return;
                    }

                    // Any existing entry, including one whose socket has closed, is overwritten
                    // with a fresh waiting status.
                    factory.channels.put(endKey,
                                         factory.new ChannelStatus(listener));
                }

                try {
                    openChannel(endKey);
                } catch(IOException e) {
                    // Failures become failure events on the callback thread, while the waiting
                    // entry stays in channels.
                    locationFailed(new LocationException(e));
                } catch(LocationException e) {
                    locationFailed(e);
                }
            }

            private void locationFailed(final LocationException e)
            {
                factory.fireLocationFailureEvent(endKey, e, listener);
            }
        }

        final void openChannel(EndKey endKey)
                throws IOException, LocationException
        {

            final SocketChannel channel = SocketChannel.open();
            final ChannelHandler channelHandler;
            // The key into addresses is the end's target channel end. An unknown key closes the
            // new socket and throws NoSuchFarEndException, which LocateChannel reports.
            final Object addressKey = endKey.getTargetChannelEnd();
            final Address address =
                    (Address)factory.addresses.get(addressKey);

            if(null == address) {
                channel.close();
                throw new NoSuchFarEndException(addressKey.toString() +
                                                " is an unknown Far End.");
            }

            // A raw address gets a handshake-free connection; any other address runs the OPEN
            // protocol.
            if(address.isRaw()) {
                channelHandler = factory.new RawChannelHandler(channel, endKey);
            } else {
                channelHandler =
                        factory.new ConnectProtocolHandler(channel, endKey);
            }

            connectToServer(address, channelHandler, channel);
        }
    }

    /**
     * JAXB unmarshals the element into Locations. Each Location's Address is shared by all of its
     * End entries, keyed by ConnectionEnd(type, id), and a later End with an equal key replaces
     * the earlier mapping.
     */
    private static Map parseXmlConfig(Element element)
            throws JAXBException
    {
        final JAXBContext jaxbContext =
                JAXBContext.newInstance("icecube.daq.common.channels.locations");
        
        final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

        final Locations locations = (Locations)unmarshaller.unmarshal(element);
        final Iterator locationIterator = locations.getLocation().iterator();
        final Map result = new HashMap();

        while(locationIterator.hasNext()) {
            final Location location = (Location)locationIterator.next();
            Address address = location.getAddress();

            final Iterator endIterator = location.getEnd().iterator();

            while(endIterator.hasNext()) {
                End end = (End)endIterator.next();

                result.put(new ConnectionEnd(end.getType(),
                                             end.getId()),
                           address);
            }
        }

        return result;
    }
}
