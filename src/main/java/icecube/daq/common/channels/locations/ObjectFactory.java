package icecube.daq.common.channels.locations;

import icecube.daq.common.channels.locations.impl.AddressImpl;
import icecube.daq.common.channels.locations.impl.EndImpl;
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
     * Filled only in the static block, which runs after grammarInfo below is created, since static
     * initializers run in textual order.
     */
    private static HashMap defaultImplementations = new HashMap();
    private static HashMap rootTagMap = new HashMap();
    /**
     * The qualified name lets this line read objectFactoryClass before its declaration; a bare
     * name there would not compile.
     */
    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ((ObjectFactory.objectFactoryClass != null)?ObjectFactory.objectFactoryClass:(ObjectFactory.objectFactoryClass = loadClass("icecube.daq.common.channels.locations.ObjectFactory"))));
    public static final Class version = ((ObjectFactory.jaxbVersionClass == null)?(ObjectFactory.jaxbVersionClass = loadClass("icecube.daq.common.channels.locations.impl.JAXBVersion")):ObjectFactory.jaxbVersionClass);
    /**
     * Must stay without an initializer: "= null" would run after the line above and wipe the
     * cached class.
     */
    static Class objectFactoryClass;
    static Class jaxbVersionClass;
    static Class locationsClass;
    static Class locationsTypeClass;
    static Class addressClass;
    static Class endClass;
    static Class locationClass;

    static {
        // Each content interface maps to its implementation class name as a string.
        defaultImplementations.put(((locationsClass == null)?(locationsClass = loadClass("icecube.daq.common.channels.locations.Locations")):locationsClass), "icecube.daq.common.channels.locations.impl.LocationsImpl");
        defaultImplementations.put(((locationsTypeClass == null)?(locationsTypeClass = loadClass("icecube.daq.common.channels.locations.LocationsType")):locationsTypeClass), "icecube.daq.common.channels.locations.impl.LocationsTypeImpl");
        defaultImplementations.put(((addressClass == null)?(addressClass = loadClass("icecube.daq.common.channels.locations.Address")):addressClass), "icecube.daq.common.channels.locations.impl.AddressImpl");
        defaultImplementations.put(((endClass == null)?(endClass = loadClass("icecube.daq.common.channels.locations.End")):endClass), "icecube.daq.common.channels.locations.impl.EndImpl");
        defaultImplementations.put(((locationClass == null)?(locationClass = loadClass("icecube.daq.common.channels.locations.Location")):locationClass), "icecube.daq.common.channels.locations.impl.LocationImpl");
        // Only an element named "locations" with an empty namespace is a root, and it maps to
        // Locations.
        rootTagMap.put(new QName("", "locations"), ((locationsClass == null)?(locationsClass = loadClass("icecube.daq.common.channels.locations.Locations")):locationsClass));
    }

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
     * Each create call returns a new object; nothing is cached or shared.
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

    /**
     * ClassNotFoundException is checked, so it becomes an Error that static initializers may
     * throw; a missing class then fails loading of ObjectFactory itself.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
