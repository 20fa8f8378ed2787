/*
 * Stand-in for outside code (iceboss jndi), written from its callers here:
 * keeps the object a Strategy gives bound under a JNDI name in the
 * Strategy's context.  The object is bound as a Reference that Resolver
 * turns back into the live object, since the JBoss naming server would
 * otherwise serialize it.
 */
package icecube.iceboss.jndi;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

public class BindingSupport
{
    /**
     * Gives the object to bind, and the context to bind it in.
     */
    public interface Strategy
    {
        Object getObject() throws InstantiationException;

        Context getTargetContext() throws NamingException;
    }

    private static final String ADDRESS_TYPE = "binding";

    /** Live objects, by the JNDI name they are bound under. */
    private static final Map objects = new HashMap();

    private final Strategy strategy;
    private String jndiName;
    private boolean bound;

    public BindingSupport(Strategy strategy)
    {
        this.strategy = strategy;
    }

    public String getJndiName()
    {
        return jndiName;
    }

    /**
     * Sets the name; a live binding moves to the new name.
     */
    public synchronized void setJndiName(String jndiName)
        throws NamingException, InstantiationException
    {
        if (!bound) {
            this.jndiName = jndiName;
            return;
        }
        unbind();
        this.jndiName = jndiName;
        rebind();
    }

    /**
     * Binds the Strategy's present object under the name.
     */
    public synchronized void rebind()
        throws NamingException, InstantiationException
    {
        Object object = strategy.getObject();
        synchronized (objects) {
            objects.put(jndiName, object);
        }
        strategy.getTargetContext().rebind(jndiName,
            new Reference(object.getClass().getName(),
                          new StringRefAddr(ADDRESS_TYPE, jndiName),
                          Resolver.class.getName(), null));
        bound = true;
    }

    public synchronized void unbind()
        throws NamingException
    {
        bound = false;
        synchronized (objects) {
            objects.remove(jndiName);
        }
        strategy.getTargetContext().unbind(jndiName);
    }

    /**
     * Turns a Reference bound by BindingSupport into its live object.
     */
    public static class Resolver
            implements ObjectFactory
    {
        public Object getObjectInstance(Object obj, Name name,
                                        Context nameCtx, Hashtable environment)
        {
            if (!(obj instanceof Reference)) {
                return null;
            }
            Object key = ((Reference) obj).get(ADDRESS_TYPE).getContent();
            synchronized (objects) {
                return objects.get(key);
            }
        }
    }
}
