/*
 * Stand-in for outside code (icebucket jmx), written from its callers here:
 * registers an object as a JBoss XMBean with its own descriptor, and finds
 * the server that holds a named MBean.
 */
package icecube.icebucket.jmx;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;

import org.jboss.mx.modelmbean.XMBean;

public class Ice3Jmx
{
    /**
     * Registers the object as an XMBean described by
     * /META-INF/xmbeans/&lt;class name&gt;.xml.
     */
    public static void registerXMbean(Object object, ObjectName name,
                                      MBeanServer server)
        throws Exception
    {
        Class clazz = object.getClass();
        XMBean mbean = new XMBean(object, clazz.getResource(
            "/META-INF/xmbeans/" + clazz.getName() + ".xml"));
        server.registerMBean(mbean, name);
    }

    /**
     * Gives the server when it holds an MBean matching the name and query.
     */
    public static MBeanServerConnection resolveMBean(MBeanServer server,
                                                     ObjectName name,
                                                     QueryExp exp)
        throws InstanceNotFoundException
    {
        if (server.queryNames(name, exp).isEmpty()) {
            throw new InstanceNotFoundException(name.toString());
        }
        return server;
    }
}
