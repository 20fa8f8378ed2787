/*
 * Connects to a remote component's command MBean. The constructor locates the remote MBean server
 * through FindDAQCmdComponents and builds the ObjectName of the component's Commands bean, and
 * getAttribute reads attributes from that bean over the connection.
 */
package icecube.daq.common;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class DAQCmdComponentConnection
{
    private ObjectName componentObjectName = null;
    private MBeanServerConnection remoteMBeanServer = null;

    public DAQCmdComponentConnection(String componentType, int componentID,
                                     MBeanServer server) throws Exception
    {
        try
            {
                remoteMBeanServer =
                    FindDAQCmdComponents.FindRemoteDAQCmdComponentByName(componentType, "cmd", componentID, "", server);
                // For example, type "eventBuilder" and id 0 give
                // iceCube.daq:type=eventBuilder,id=0,acme-aspect=control,name=eventBuilderCommands.
                componentObjectName =
                    new ObjectName("iceCube.daq:" +
                                   "type=" + componentType + ","+
                                   "id" + "=" + componentID +","+
                                   "acme-aspect" + "=" + "control" +
                                   ",name=" + componentType + "Commands");
            }
        catch(Exception exc)
            {
                // Any failure, from the lookup or a malformed name, is rethrown as a plain
                // Exception whose message carries the type, id and original exception text.
                throw new Exception("Unable to create connection to component: " + componentType +" "+componentID+": "+exc);
            }
    }

    public Object getAttribute(String attributeName)
        throws Exception
    {
        return     remoteMBeanServer.getAttribute(componentObjectName, attributeName);
    }
}
