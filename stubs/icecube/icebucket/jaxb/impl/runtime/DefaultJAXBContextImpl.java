/*
 * Stand-in for outside code (icebucket jaxb runtime), written from its
 * callers here: a JAXBContext over a package's GrammarInfo whose
 * Unmarshaller turns a DOM tree into the package's content objects: the
 * root by its tag, each child element into the content interface of that
 * name (added to the parent's list or set on it), attributes through the
 * setters.  jaxb.properties names this class, so JAXBContext.newInstance
 * of the package calls createContext.
 */
package icecube.icebucket.jaxb.impl.runtime;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.Validator;
import javax.xml.bind.helpers.AbstractUnmarshallerImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DefaultJAXBContextImpl
        extends JAXBContext
{
    private final GrammarInfo grammarInfo;
    private final Map properties = new HashMap();

    public DefaultJAXBContextImpl(GrammarInfo grammarInfo)
    {
        this.grammarInfo = grammarInfo;
    }

    /**
     * Called through jaxb.properties: builds the package's ObjectFactory.
     */
    public static JAXBContext createContext(String contextPath,
                                            ClassLoader classLoader)
        throws JAXBException
    {
        try {
            return (JAXBContext) classLoader.loadClass(
                contextPath + ".ObjectFactory").newInstance();
        } catch (Exception e) {
            throw new JAXBException(e);
        }
    }

    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        Class implementation =
            grammarInfo.getDefaultImplementation(javaContentInterface);
        if (null == implementation) {
            throw new JAXBException(javaContentInterface
                                    + " is not a content interface");
        }
        try {
            return implementation.newInstance();
        } catch (Exception e) {
            throw new JAXBException(e);
        }
    }

    public Object getProperty(String name)
        throws PropertyException
    {
        if (!properties.containsKey(name)) {
            throw new PropertyException(name);
        }
        return properties.get(name);
    }

    public void setProperty(String name, Object value)
        throws PropertyException
    {
        properties.put(name, value);
    }

    public Unmarshaller createUnmarshaller()
    {
        return new DomUnmarshaller();
    }

    public Marshaller createMarshaller()
        throws JAXBException
    {
        // Always throws. A JAXB context normally returns a working Marshaller; this stub only
        // turns DOM input into content objects.
        throw new JAXBException("Marshalling is not supported");
    }

    public Validator createValidator()
        throws JAXBException
    {
        // Always throws, whereas a JAXB context normally returns a Validator.
        throw new JAXBException("Validation is not supported");
    }

    private static String nameOf(Node node)
    {
        return null == node.getLocalName() ? node.getNodeName()
            : node.getLocalName();
    }

    private static Method findMethod(Object target, String prefix,
                                     String name, int parameterCount)
    {
        String methodName = prefix + Character.toUpperCase(name.charAt(0))
            + name.substring(1);
        Method[] methods = target.getClass().getMethods();
        for (int index = 0; methods.length != index; index++) {
            if (methods[index].getName().equals(methodName)
                && parameterCount == methods[index].getParameterCount()) {
                return methods[index];
            }
        }
        return null;
    }

    private static Object convert(String value, Class type)
        throws UnmarshalException
    {
        if (String.class == type) {
            return value;
        } else if (int.class == type) {
            return Integer.valueOf(value.trim());
        } else if (boolean.class == type) {
            return Boolean.valueOf(value.trim());
        } else if (BigInteger.class == type) {
            return new BigInteger(value.trim());
        }
        throw new UnmarshalException("Can not convert \"" + value + "\" to "
                                     + type);
    }

    private class DomUnmarshaller
            extends AbstractUnmarshallerImpl
    {
        public Object unmarshal(Node node)
            throws JAXBException
        {
            Element element = node instanceof Document
                ? ((Document) node).getDocumentElement() : (Element) node;
            String namespace = element.getNamespaceURI();
            Class root = grammarInfo.getRootElement(
                null == namespace ? "" : namespace, nameOf(element));
            if (null == root) {
                throw new UnmarshalException("Unexpected root element \""
                                             + nameOf(element) + "\"");
            }
            return fill(newInstance(root), element);
        }

        private Object fill(Object target, Element element)
            throws JAXBException
        {
            try {
                NamedNodeMap attributes = element.getAttributes();
                for (int index = 0; attributes.getLength() != index; index++) {
                    Node attribute = attributes.item(index);
                    Method setter =
                        findMethod(target, "set", nameOf(attribute), 1);
                    if (null == setter) {
                        throw new UnmarshalException("Unexpected attribute \""
                            + nameOf(attribute) + "\" in \""
                            + nameOf(element) + "\"");
                    }
                    setter.invoke(target, new Object[] {
                        convert(attribute.getNodeValue(),
                                setter.getParameterTypes()[0])});
                }
                NodeList children = element.getChildNodes();
                for (int index = 0; children.getLength() != index; index++) {
                    if (Node.ELEMENT_NODE != children.item(index).getNodeType()) {
                        continue;
                    }
                    Element child = (Element) children.item(index);
                    String name = nameOf(child);
                    Class contentInterface =
                        grammarInfo.getContentInterface(name);
                    Method getter = findMethod(target, "get", name, 0);
                    Method setter = findMethod(target, "set", name, 1);
                    if (null == contentInterface
                        || (null == setter && (null == getter
                            || !List.class.equals(getter.getReturnType())))) {
                        throw new UnmarshalException("Unexpected element \""
                            + name + "\" in \"" + nameOf(element) + "\"");
                    }
                    Object value = fill(newInstance(contentInterface), child);
                    if (null != setter) {
                        setter.invoke(target, new Object[] {value});
                    } else {
                        ((List) getter.invoke(target, new Object[0])).add(value);
                    }
                }
            } catch (JAXBException e) {
                throw e;
            } catch (Exception e) {
                throw new UnmarshalException(e);
            }
            return target;
        }

        protected Object unmarshal(XMLReader reader, InputSource source)
            throws JAXBException
        {
            // AbstractUnmarshallerImpl sends its InputSource, stream, file and URL unmarshal
            // overloads through this method, so in this stub all of them fail. Only unmarshal of a
            // DOM Node works.
            throw new UnmarshalException("Only DOM input is supported");
        }

        public UnmarshallerHandler getUnmarshallerHandler()
        {
            // A JAXB Unmarshaller normally returns a SAX handler here; this stub throws instead.
            throw new UnsupportedOperationException(
                "Only DOM input is supported");
        }
    }
}
