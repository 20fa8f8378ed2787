/*
 * Stand-in for outside code (icebucket jaxb runtime), written from its
 * callers here: what a binding package tells its context about its elements.
 */
package icecube.icebucket.jaxb.impl.runtime;

public interface GrammarInfo
{
    /**
     * @return the content interface of a root element, or null.
     */
    Class getRootElement(String namespaceUri, String localName);

    /**
     * @return the content interface named like an element, or null.
     */
    Class getContentInterface(String localName);

    /**
     * @return the class implementing a content interface.
     */
    Class getDefaultImplementation(Class javaContentInterface);
}
