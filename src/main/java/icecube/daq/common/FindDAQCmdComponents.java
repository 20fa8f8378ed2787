/*
 * Queries a JMX MBean server for DAQ component command MBeans using ObjectName patterns in the
 * IceCubeDAQ domain with aspect=control and fcn=cmd, optionally narrowed by type and id. The
 * trailing "*" lets other key properties vary. One lookup instead resolves a single exact name in
 * the iceCube.daq domain through Ice3Jmx. The methods differ on failure: the all-components search
 * returns an empty set, the by-type search propagates exceptions, the single-component search
 * returns null or throws on duplicates, and the remote lookup returns null.
 */
package icecube.daq.common;

import icecube.icebucket.jmx.Ice3Jmx;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * This class collects up the a sets of all base-class DAQ Components
 * that are present.
 *
 */

public class FindDAQCmdComponents {
  
  /**
   * The null query filter means every name matching the pattern is returned.
   */
  public static Set FindAllDAQCmdComponents(MBeanServer server) {
    try {
         ObjectName iceCubeDAQ     = new ObjectName("IceCubeDAQ:aspect=control,fcn=cmd,*");
         return server.queryNames(iceCubeDAQ, null);
    }
    catch (Exception e) {
        return new HashSet();
    }
  }

    public static Set FindDAQCmdComponentsByType(String componentType, MBeanServer server) throws Exception {
         // componentType is concatenated as given, so a value containing ',', '=' or ':' produces
         // MalformedObjectNameException, which reaches the caller here.
         ObjectName iceCubeDAQ     = new ObjectName("IceCubeDAQ" + ":" +
                                                        "type"     + "=" + componentType + "," +
                                                        "aspect"   + "=" + "control"          + "," +
                                                        "fcn"      + "=" + "cmd"              + "," + "*");
         return server.queryNames(iceCubeDAQ, null);
    }

    /**
     * Returns the one matching name, or null when there is none or the name is malformed.
     * Several matches raise an exception to the caller.
     */
    public static ObjectName FindDAQCmdComponent(String componentType, String componentID, MBeanServer server) throws Exception {
    try {
         ObjectName iceCubeDAQ     = new ObjectName("IceCubeDAQ" + ":" +
                                                        "type"     + "=" + componentType + "," +
                                                        "id"       + "=" + componentID   + "," +
                                                        "aspect"   + "=" + "control"          + "," +
                                                        "fcn"      + "=" + "cmd"              + "," + "*");
         Set cmd                   = server.queryNames(iceCubeDAQ, null);
         // Two MBeans with this type and id that differ only in other key properties both match
         // the wildcard and trigger this exception.
         if (cmd.size() > 1) {
             throw new Exception("FindDAQComponents: illegal multiple cmd mbeans found.");
         }
         else if (cmd.size() == 1) {
             Iterator i = cmd.iterator();
             return (ObjectName) i.next();
         }
         else return null;
    }
    catch (MalformedObjectNameException e) {
        return null;
    }
    }

    public static MBeanServerConnection FindRemoteDAQCmdComponentByName
    (String componentType, String componentFcn, int componentID, String componentName, MBeanServer server) throws Exception {
        // Example: type "eventBuilder" with an empty componentName gives
        // ",name=eventBuilderCommands". A null componentName throws NullPointerException here,
        // outside the try, so it reaches the caller.
        String nameToken = ",name=" + componentType + "Commands";
        if (componentName.compareTo("") != 0) {
            nameToken = ",name=" + componentName;
            }
    try {
         // This name has no wildcard, so it denotes one exact MBean, named componentName, or
         // "<componentType>Commands" when that is empty. Any failure in the try gives null.
         ObjectName iceCubeDAQ     = new ObjectName("iceCube.daq" + ":" +
                                                        "type"      + "=" + componentType + "," +
                                                        "id"        + "=" + componentID   + "," +
                                                        "acme-aspect" + "=" + "control"          + 
                                                        nameToken);
         return Ice3Jmx.resolveMBean(server, iceCubeDAQ, null);
    }
    catch (Exception e) {
        return null;
    }
    }

}
