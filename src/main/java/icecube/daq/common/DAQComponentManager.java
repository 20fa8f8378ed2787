/*
 * Wraps a CmdInterface component as a JBoss XMBean and registers it with the given MBeanServer
 * during construction, so JMX clients reach the component through this bean's operations. The
 * identity getters return the type, name and ID passed to the constructor.
 */
package icecube.daq.common;

import java.net.URL;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.mx.modelmbean.XMBean;
import org.jboss.system.ServiceMBeanSupport;

/**
 * JMX control bean for one component; command, status and state calls are forwarded to the wrapped
 * CmdInterface.
 */
public class DAQComponentManager extends ServiceMBeanSupport
{
    /**
     * Not null-checked, so a null component makes the forwarding methods throw
     * NullPointerException.
     */
    private CmdInterface cmd = null;
    private String type = "";
    private int ID = 0;
    private String name = ""; // component name

    public DAQComponentManager(CmdInterface component,
                               String componentType, String componentName, int componentID, MBeanServer server)
    {
        super();
        cmd = component;
        name = componentName;
        type = componentType;
        ID = componentID;
        // register as an XMBean
        try
        {
            // getClass() picks the runtime class, so the descriptor is
            // /META-INF/xmbeans/icecube.daq.common.DAQComponentManager.xml here, and a subclass
            // would need its own file.
            Class clazz = this.getClass();
            URL xmbeanXML =
                clazz.getResource("/META-INF/xmbeans/"+
                                  clazz.getName()+".xml");

            XMBean mbean = new XMBean(this, xmbeanXML);
            // For example, type "eventBuilder" and ID 1 give
            // IceCubeDAQ:type=eventBuilder,id=1,aspect=control,fcn=cmd.
            ObjectName mbeanName =
                new ObjectName("IceCubeDAQ:" +
                               "type=" + type + ","+
                               "id" + "=" + ID +","+
                               "aspect" + "=" + "control" + "," + "fcn" + "=" + "cmd");
            server.registerMBean(mbean, mbeanName);
        }
        catch(Exception exc)
        {
            // Registration failure makes construction fail, with the original exception kept as
            // the cause.
            throw new IllegalStateException("Unable to register " + type + " " + ID +
                                            " as an XMBean: " + exc, exc);
        }
    }


    public String getComponentType()
    { return type; }

    public int getID()
    { return ID; }
    public String getComponentName()
    { return name; }

    // public component methods


    public String getLastCmdStatus()
    { return cmd.getLastCmdStatus(); }

    public LocalStateInfoData getStateInfo()
    { return cmd.getStateInfo(); }

    public boolean processCmd(String cmdString)
    { return cmd.processCmd(cmdString); }


    // component specific (public operations)
    public LocalStateInfoData testOp(String str)
    { return new LocalStateInfoData("a", "b", "c", 1, "d", "e", "f"); }
}
