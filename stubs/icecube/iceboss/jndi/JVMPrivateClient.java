/*
 * Stand-in for outside code (iceboss jndi), written from its callers here:
 * a client of an object bound under a JNDI name in this JVM's "java:"
 * context.
 */
package icecube.iceboss.jndi;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public abstract class JVMPrivateClient
{
    private String jndiName;

    public String getJndiName()
    {
        return jndiName;
    }

    public void setJndiName(String jndiName)
    {
        this.jndiName = jndiName;
    }

    /**
     * @return the object bound under the name, or null when none is.
     */
    protected Object getObject()
    {
        try {
            Context context = (Context) new InitialContext().lookup("java:");
            return context.lookup(jndiName);
        } catch (NamingException e) {
            return null;
        }
    }
}
