/*
 * Setter interface that hands a factory its partition name, MBean server and an untyped
 * configuration object.
 */
package icecube.daq.common;

import javax.management.MBeanServer;

public interface DAQComponentProcessFactory
{
    // public methods
    public void setPartitionName(String name);
    public void setMBeanServer(MBeanServer mbeanServer);
    public void setConfigPtr(Object configPtr);

}
