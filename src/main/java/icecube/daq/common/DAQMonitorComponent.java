package icecube.daq.common;

import javax.management.ObjectName;

public class DAQMonitorComponent
{

    /**
     * Builds the monitor name without registering it; an empty class name drops the class key,
     * e.g. type=X,id=2,acme-aspect=monitor,name=N.
     */
    public static ObjectName createAcmeMonitorName(String componentType, int componentID, String componentClassName, String componentName)
        throws Exception
    {
        String classString = "";
        if(componentClassName.compareTo("") != 0) classString =  "class=" + componentClassName +",";
        return new ObjectName("iceCube.daq:" +
                              "type=" + componentType + "," +
                              "id" + "=" + componentID + "," +
                              "acme-aspect" + "=" + "monitor" + "," + classString  +
                              "name" + "=" + componentName);
    }
}
