/*
 * Deploys the SocketChannelLocators and DelayedChannelLocators services into the JBossHost test
 * server. Each test checks that the service binds its factory under "java:" plus its JndiName
 * while deployed and removes the binding on undeploy. The socket test also reads the Port
 * attribute through the MBeanServer, tries to change it, and after undeploy waits for the port to
 * be released.
 */
package icecube.daq.common.channels.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import icecube.daq.common.JBossHost;
import icecube.daq.common.channels.DelayedLocatorFactory;
import icecube.daq.common.channels.PipeChannelLocatorFactory;
import icecube.daq.common.channels.SocketLocatorFactory;
import icecube.daq.common.channels.SocketLocatorFactoryTest;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.Test;

public class ChannelLocatorsServicesTest {

    @Test
    public void socketServiceBindsItsFactoryWhileRunning() throws Exception {
        MBeanServer server = JBossHost.start();
        int port = JBossHost.freePort();
        // The config puts a#1 at the service's own port and b#2 at port + 1.
        ObjectName name = JBossHost.deploy(new SocketChannelLocators(),
            "test:service=SocketChannelLocators", new Object[] {
                "JndiName", "SocketLocators",
                "Port", Integer.valueOf(port),
                "XmlConfig", SocketLocatorFactoryTest.config(port, port + 1)});

        SocketLocatorFactory factory = (SocketLocatorFactory)
            new InitialContext().lookup("java:SocketLocators");
        assertEquals(port, factory.getPort());
        // A second lookup must give the very same factory instance.
        assertSame(factory, new InitialContext().lookup("java:SocketLocators"));
        assertEquals(Integer.valueOf(port), server.getAttribute(name, "Port"));
        // Changing Port while the service is deployed must fail. The IllegalStateException may be
        // wrapped at any depth, so the loop follows getCause until it finds one. If the chain
        // holds none, getCause eventually gives null, the next step throws NullPointerException,
        // and the test fails.
        try {
            server.setAttribute(name, new javax.management.Attribute(
                "Port", Integer.valueOf(port + 2)));
            fail("the port can not change while running");
        } catch (Exception e) {
            Throwable cause = e;
            while (!(cause instanceof IllegalStateException)) {
                cause = cause.getCause();
            }
        }

        JBossHost.undeploy(name);
        try {
            new InitialContext().lookup("java:SocketLocators");
            fail("the factory is still bound");
        } catch (NameNotFoundException e) {
            // expected
        }
        // Undeploying must also release the factory's port, not just unbind its name.
        SocketLocatorFactoryTest.assertPortFreed(port);
    }

    @Test
    public void delayedServiceBindsAFactoryOfTheNamedClass() throws Exception {
        ObjectName name = JBossHost.deploy(new DelayedChannelLocators(),
            "test:service=DelayedChannelLocators", new Object[] {
                "JndiName", "DelayedLocators",
                "FactoryClass", PipeChannelLocatorFactory.class.getName()});

        DelayedLocatorFactory factory = (DelayedLocatorFactory)
            new InitialContext().lookup("java:DelayedLocators");
        // The bound factory reports back the class name given as its FactoryClass attribute.
        assertEquals(PipeChannelLocatorFactory.class.getName(),
                     factory.getFactoryClass());

        JBossHost.undeploy(name);
        try {
            new InitialContext().lookup("java:DelayedLocators");
            fail("the factory is still bound");
        } catch (NameNotFoundException e) {
            // expected
        }
    }
}
