package icecube.daq.common.channels.services;

import icecube.daq.common.channels.DelayedLocatorFactory;
import icecube.iceboss.jndi.BindingSupport;
import icecube.icebucket.logging.Tracking;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jboss.system.ServiceMBeanSupport;

/**
 * This service binds a {@link icecube.daq.common.channels.DelayedLocatorFactory}
 * into the local JNDI context such that users will have access to a stable
 * {@link icecube.daq.common.channels.ChannelLocatorFactory}.
 */
public class DelayedChannelLocators
    extends ServiceMBeanSupport {

        /** Name of factory implementation specified prior to factory instantiation. */
        private String clazz;

        /** The factory for this service. */
        private DelayedLocatorFactory factory;

        /** The binding allowing use to re-bind the factory into the JNDI */
        private final BindingSupport support = new BindingSupport(new BindingStrategy());

    /**
     * Version details are logged once when the service is created, before any factory exists.
     */
    protected void createService()
        throws Exception
    {
        super.createService();
        Tracking.logVersions(log, getClass());
    }


    /** @return The JNDI name of this service. */
    public String getJndiName()
    {
        return support.getJndiName();
    }

    /** @return The class name of the underlying L1 Channel factory. */
    public String getFactoryClass()
    {
        // Before the service starts there is no factory, so the stored name is reported; while it
        // runs, the factory's own value is used.
        if (null == factory) {
            return clazz;
        }

        return factory.getFactoryClass();
    }

    /**
     * Sets the JNDI name of this service.
     * @param jndiName The name to use for this service.
     * @throws NamingException if the JNDI name space is unavailable.
     * @throws InstantiationException if the associate class cannot be
     * instantiated (This is bad).
     */
    public void setJndiName(final String jndiName)
        throws NamingException, InstantiationException
    {
        support.setJndiName(jndiName);
    }


    /**
     * Sets the L1 Factory class. Before the service is started the name is
     * only stored; afterwards it is passed on to the running factory.
     * @param clazz Non-null String indicating a valid class name that
     * implements the Factory interface.
     */
    public void setFactoryClass(String clazz)
    {
        // While stopped, the name is only kept and takes effect at the next start.
        if (null == factory) {
            this.clazz = clazz;
            return;
        }

        factory.setFactoryClass(clazz);
        this.clazz = clazz;
    }


    protected void startService()
        throws Exception
    {
        super.startService();
        // Built from the name stored by setFactoryClass; if that was never called, clazz is null
        // here.
        factory = new DelayedLocatorFactory(clazz);
        // Must follow the creation above, because the strategy hands out whatever factory holds at
        // bind time and binding earlier would publish null.
        support.rebind();
    }


    protected void stopService()
        throws Exception
    {
        // Unbind before dispose so a lookup never returns a disposed factory; nulling it
        // afterwards makes the setters store values again.
        support.unbind();
        factory.dispose();
        factory = null;
        super.stopService();
    }


    /**
     * Strategy that knows the basics of handling the binding.
     */
    private class BindingStrategy
        implements BindingSupport.Strategy
    {

        public Object getObject()
            throws InstantiationException
        {
            return factory;
        }

        public Context getTargetContext()
            throws NamingException
        {
            // The factory is bound under the "java:" context of this JVM.
            return (Context) new InitialContext().lookup("java:");
        }
    }
}
