/*
 * Stand-in for outside code (icebucket jaxb runtime), written from its
 * callers here: a GrammarInfo read from the maps that ObjectFactory fills.
 */
package icecube.icebucket.jaxb.impl.runtime;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public class GrammarInfoImpl
        implements GrammarInfo
{
    private final Map rootTagMap;
    private final Map defaultImplementations;
    private final Class objectFactory;

    /**
     * @param rootTagMap QName of each root element to its content interface.
     * @param defaultImplementations content interface to the name of its
     *        implementation class.
     * @param objectFactory the package's ObjectFactory.
     */
    public GrammarInfoImpl(Map rootTagMap, Map defaultImplementations,
                           Class objectFactory)
    {
        this.rootTagMap = rootTagMap;
        this.defaultImplementations = defaultImplementations;
        this.objectFactory = objectFactory;
    }

    public Class getRootElement(String namespaceUri, String localName)
    {
        return (Class) rootTagMap.get(new QName(namespaceUri, localName));
    }

    public Class getContentInterface(String localName)
    {
        String name = Character.toUpperCase(localName.charAt(0))
            + localName.substring(1);
        Iterator iterator = defaultImplementations.keySet().iterator();
        while (iterator.hasNext()) {
            Class contentInterface = (Class) iterator.next();
            if (contentInterface.getSimpleName().equals(name)) {
                return contentInterface;
            }
        }
        return null;
    }

    public Class getDefaultImplementation(Class javaContentInterface)
    {
        String name = (String) defaultImplementations.get(javaContentInterface);
        if (null == name) {
            return null;
        }
        try {
            return objectFactory.getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(name);
        }
    }
}
