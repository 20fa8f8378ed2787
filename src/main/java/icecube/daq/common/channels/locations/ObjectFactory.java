/*
 * Serves as the JAXB context and factory for the locations schema. A static block fills two maps.
 * One maps each content interface to the fully qualified name of its implementation class. The
 * other maps the root tag locations to Locations. The constructor hands the GrammarInfo built over
 * those maps to the superclass. The create methods construct implementations directly, while
 * newInstance, getProperty and setProperty only delegate to the superclass.
 */
package icecube.daq.common.channels.locations;

import icecube.daq.common.channels.locations.impl.AddressImpl;
import icecube.daq.common.channels.locations.impl.EndImpl;
import icecube.daq.common.channels.locations.impl.JAXBVersion;
import icecube.daq.common.channels.locations.impl.LocationImpl;
import icecube.daq.common.channels.locations.impl.LocationsImpl;
import icecube.daq.common.channels.locations.impl.LocationsTypeImpl;
import icecube.icebucket.jaxb.impl.runtime.DefaultJAXBContextImpl;
import icecube.icebucket.jaxb.impl.runtime.GrammarInfo;
import icecube.icebucket.jaxb.impl.runtime.GrammarInfoImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

public class ObjectFactory
    extends DefaultJAXBContextImpl
{

    /**
     * Declared before grammarInfo so both maps are non-null when it is built; they are still empty
     * then and are filled by the static block below.
     */
    private static HashMap defaultImplementations = new HashMap();
    private static HashMap rootTagMap = new HashMap();
    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ObjectFactory.class);
    public static final Class version = JAXBVersion.class;

    static {
        defaultImplementations.put(Locations.class, "icecube.daq.common.channels.locations.impl.LocationsImpl");
        defaultImplementations.put(LocationsType.class, "icecube.daq.common.channels.locations.impl.LocationsTypeImpl");
        defaultImplementations.put(Address.class, "icecube.daq.common.channels.locations.impl.AddressImpl");
        defaultImplementations.put(End.class, "icecube.daq.common.channels.locations.impl.EndImpl");
        defaultImplementations.put(Location.class, "icecube.daq.common.channels.locations.impl.LocationImpl");
        // Only locations with an empty namespace URI is registered as a root, mapped to Locations.
        rootTagMap.put(new QName("", "locations"), Locations.class);
    }

    /**
     * Every instance is built on the same static grammarInfo.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    public Object getProperty(String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    /**
     * Builds the implementation with new instead of the defaultImplementations entry, so both must
     * be changed together if an implementation class is renamed.
     */
    public Locations createLocations()
        throws JAXBException
    {
        return new LocationsImpl();
    }

    public LocationsType createLocationsType()
        throws JAXBException
    {
        return new LocationsTypeImpl();
    }

    public Address createAddress()
        throws JAXBException
    {
        return new AddressImpl();
    }

    public End createEnd()
        throws JAXBException
    {
        return new EndImpl();
    }

    public Location createLocation()
        throws JAXBException
    {
        return new LocationImpl();
    }

}
