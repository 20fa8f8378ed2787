/*
 * Runs MessageWriter and MessageReader against locator factories deployed in JBossHost: once
 * through two SocketChannelLocators services, and once through a single DelayedChannelLocators
 * service over pipes. configure sets the same fields on either client, and awaitConnected polls
 * isConnected. exchange connects both clients, sends two messages, checks and clears the reader's
 * listing, checks the length limit, then disconnects. Services are undeployed in finally blocks
 * even when a test fails. A last test checks what connect requires before it runs.
 */
package icecube.daq.common.channels.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import icecube.daq.common.JBossHost;
import icecube.daq.common.channels.NoSuchFarEndException;
import icecube.daq.common.channels.PipeChannelLocatorFactory;
import icecube.daq.common.channels.SocketLocatorFactoryTest;

import java.io.IOException;

import javax.management.ObjectName;

import org.junit.Test;

public class MessageClientsTest {

    static void configure(LocatorClientSupport client, String jndiName,
                          String nearType, int nearId, String farType,
                          int farId) {
        client.setJndiName(jndiName);
        client.setNearType(nearType);
        client.setNearId(nearId);
        client.setFarType(farType);
        client.setFarId(farId);
        // Content is fixed to "c" for every client, so a writer and its reader always agree on it.
        client.setContent("c");
    }

    static void awaitConnected(LocatorClientSupport client) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 20 ms and fails after ten seconds.
        while (!client.isConnected()) {
            assertTrue("not connected", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Writes messages from a#1 to b#2, the writer finding its factory
     * under one name and the reader under the other.
     */
    private static void exchange(MessageWriter writer, String writerName,
                                 String readerName)
        throws Exception
    {
        MessageReader reader = new MessageReader();
        // The writer is a#1 seeking b#2, and the reader is b#2 seeking a#1; each names the other
        // as its far end.
        configure(writer, writerName, "a", 1, "b", 2);
        configure(reader, readerName, "b", 2, "a", 1);
        writer.connect();
        reader.connect();
        awaitConnected(writer);
        awaitConnected(reader);

        writer.writeMessage("first");
        writer.writeMessage("second");
        // The reader lists each message followed by a carriage return, so the two writes give
        // "first\rsecond\r".
        String expected = "first\rsecond\r";
        long deadline = System.currentTimeMillis() + 10000;
        // Delivery is asynchronous, so the listing is polled until it matches or ten seconds pass.
        while (!expected.equals(reader.listMessages())) {
            assertTrue("got " + reader.listMessages(),
                       System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        reader.clearMessages();
        assertEquals("", reader.listMessages());

        try {
            // A message of 81 characters (NULs replaced by 'x') must be refused with an
            // IOException.
            writer.writeMessage(new String(new char[81]).replace('\0', 'x'));
            fail("message is over the limit");
        } catch (IOException e) {
            // expected
        }
        writer.disconnect();
        reader.disconnect();
    }

    private static ObjectName deploySocketService(String name, int port,
                                                  int writerPort,
                                                  int readerPort)
        throws Exception
    {
        // Both services share one config, with a#1 at writerPort and b#2 at readerPort. Each
        // service listens on the port given as its own.
        return JBossHost.deploy(new SocketChannelLocators(),
            "test:service=" + name, new Object[] {"JndiName", name,
                "Port", Integer.valueOf(port),
                "XmlConfig", SocketLocatorFactoryTest.config(writerPort,
                                                             readerPort)});
    }

    @Test
    public void messagesCrossSocketServices() throws Exception {
        int writerPort = JBossHost.freePort();
        int readerPort = JBossHost.freePort();
        ObjectName writerService = deploySocketService("WriterLocators",
            writerPort, writerPort, readerPort);
        ObjectName readerService = deploySocketService("ReaderLocators",
            readerPort, writerPort, readerPort);
        try {
            // a failed location is forgotten once the writer connects again
            MessageWriter writer = new MessageWriter();
            configure(writer, "WriterLocators", "a", 1, "z", 9);
            writer.connect();
            long deadline = System.currentTimeMillis() + 10000;
            try {
                // While the location is in progress the call returns null. Once the failure has
                // arrived, it throws the NoSuchFarEndException instead.
                while (null == writer.getWritableByteChannel()) {
                    assertTrue(System.currentTimeMillis() < deadline);
                    Thread.sleep(20);
                }
                fail("z#9 is not in the locations");
            } catch (NoSuchFarEndException e) {
                // expected
            }
            writer.disconnect();
            // exchange reconfigures this same writer toward b#2, so it reuses a writer whose last
            // location failed.
            exchange(writer, "WriterLocators", "ReaderLocators");
        } finally {
            JBossHost.undeploy(writerService);
            JBossHost.undeploy(readerService);
        }
    }

    @Test
    public void messagesCrossDelayedPipes() throws Exception {
        ObjectName service = JBossHost.deploy(
            new DelayedChannelLocators(), "test:service=PipeLocators",
            new Object[] {"JndiName", "PipeLocators", "FactoryClass",
                          PipeChannelLocatorFactory.class.getName()});
        try {
            // Writer and reader look up the same PipeLocators factory, so both ends are located
            // through one factory instance.
            exchange(new MessageWriter(), "PipeLocators", "PipeLocators");
        } finally {
            JBossHost.undeploy(service);
        }
    }

    @Test
    public void connectNeedsFarTypeContentAndABoundFactory()
        throws Exception
    {
        JBossHost.start();
        MessageWriter writer = new MessageWriter();
        writer.setJndiName("NothingBoundHere");
        writer.setFarType("b");
        try {
            // The name is also unbound at this point, yet the missing content is what gets
            // reported, as an IllegalStateException.
            writer.connect();
            fail("no content is set");
        } catch (IllegalStateException e) {
            // expected
        }
        writer.setContent("c");
        try {
            writer.connect();
            fail("nothing is bound");
        } catch (NullPointerException e) {
            // With content set, the unbound name surfaces as a NullPointerException whose message
            // contains "not bound".
            assertTrue(e.getMessage().indexOf("not bound") >= 0);
        }
    }
}
