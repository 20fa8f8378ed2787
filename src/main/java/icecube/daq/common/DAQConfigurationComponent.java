/*
 * Builds the JMX ObjectName of a component's configuration bean in the iceCube.daq domain.
 * registerAcmeConfiguration builds the same name and registers the given bean under it through
 * Ice3Jmx.registerXMbean.
 */
package icecube.daq.common;

import icecube.icebucket.jmx.Ice3Jmx;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class DAQConfigurationComponent
{

    public static ObjectName createAcmeConfigurationName(String componentType, int componentID, String componentClassName, String componentName)
        throws Exception
    {
        String classString = "";
        // An empty class name leaves the class key out, e.g. type "stringHub", id 3, class "" and
        // name "cfg" give iceCube.daq:type=stringHub,id=3,acme-aspect=configure,name=cfg; a null
        // class name throws NullPointerException.
        if(componentClassName.compareTo("") != 0) classString =  "class=" + componentClassName +",";
        ObjectName name = new ObjectName("iceCube.daq:" +
                                         "type=" + componentType + "," +
                                         "id" + "=" + componentID + "," +
                                         "acme-aspect" + "=" + "configure" + "," + classString  +
                                         "name" + "=" + componentName);
        return name;
    }
    public static ObjectName registerAcmeConfiguration(Object mBean, MBeanServer server, String componentType, int componentID, String componentClassName, String componentName)
        throws Exception
    {
        String classString = "";
        if(componentClassName.compareTo("") != 0) classString =  "class=" + componentClassName +",";

        ObjectName name = new ObjectName("iceCube.daq:" +
                                         "type=" + componentType + "," +
                                         "id" + "=" + componentID + "," +
                                         "acme-aspect" + "=" + "configure" + "," + classString  +
                                         "name" + "=" + componentName);
        // Returns the name used, so the caller can address the registered bean.
        Ice3Jmx.registerXMbean(mBean, name, server);
        return name;
    }

}
