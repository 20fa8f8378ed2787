package icecube.daq.common;

import java.net.ServerSocket;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;

import org.jboss.mx.modelmbean.XMBean;
import org.jnp.interfaces.NamingContext;
import org.jnp.server.NamingServer;

/**
 * Plays the JBoss host with its served parts: the JBoss MX MBean server, the
 * jnp "java:" namespace, and services deployed as a jboss-service.xml would.
 */
public final class JBossHost {

    private static MBeanServer server;

    private JBossHost() { }

    /**
     * Makes the MBean server and the "java:" namespace, once.
     */
    public static synchronized MBeanServer start() throws Exception {
        if (null == server) {
            System.setProperty("javax.management.builder.initial",
                               "org.jboss.mx.server.MBeanServerBuilderImpl");
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY,
                               "org.jnp.interfaces.NamingContextFactory");
            System.setProperty(Context.URL_PKG_PREFIXES,
                               "org.jboss.naming:org.jnp.interfaces");
            NamingContext.setLocal(new NamingServer());
            server = MBeanServerFactory.createMBeanServer();
        }
        return server;
    }

    /**
     * Registers the service as an XMBean with its descriptor, sets the
     * attributes given as name, value pairs, then creates and starts it.
     */
    public static ObjectName deploy(Object service, String name,
                                    Object[] attributes) throws Exception {
        ObjectName objectName = new ObjectName(name);
        Class clazz = service.getClass();
        start().registerMBean(new XMBean(service, clazz.getResource(
            "/META-INF/xmbeans/" + clazz.getName() + ".xml")), objectName);
        for (int index = 0; attributes.length != index; index += 2) {
            server.setAttribute(objectName, new Attribute(
                (String) attributes[index], attributes[index + 1]));
        }
        server.invoke(objectName, "create", new Object[0], new String[0]);
        server.invoke(objectName, "start", new Object[0], new String[0]);
        return objectName;
    }

    /**
     * Stops the service and unregisters it.
     */
    public static void undeploy(ObjectName name) throws Exception {
        server.invoke(name, "stop", new Object[0], new String[0]);
        server.unregisterMBean(name);
    }

    public static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
