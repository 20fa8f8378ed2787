package icecube.daq.common.channels.services;

import icecube.daq.common.channels.SocketLocatorFactory;
import icecube.iceboss.jndi.BindingSupport;
import icecube.icebucket.logging.Tracking;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.bind.JAXBException;

import org.jboss.system.ServiceMBeanSupport;
import org.w3c.dom.Element;

/**
 * This service binds a {@link icecube.daq.common.channels.ChannelLocatorFactory}
 * into the local JNDI context such that users will have access to a stable
 * {@link icecube.daq.common.channels.ChannelLocatorFactory}.
 */
public class SocketChannelLocators
    extends ServiceMBeanSupport
{

    /** The factory for this service. */
    private SocketLocatorFactory factory;


    /** Port to open for service. */
    private int port = SocketLocatorFactory.getDefaultPort();

    /** The binding allowing use to re-bind the factory into the JNDI */
    private BindingSupport support =
        new BindingSupport(new BindingStrategy());

    /** XML Configuration for the socket factory. */
    private Element xmlConfig;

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

    /** @return The port associated with this factory. */
    public int getPort()
    {
        // Before the service starts the configured port is reported; while it runs, the factory's
        // port is used.
        if (null == factory) {
            return port;
        }

        return factory.getPort();
    }

    /**
     * Gets the XML configuration for this component.
     * @return An XML DOM element or null if indicating no information is necessary.
     */
    public Element getXmlConfig()
    {
        if (null == factory) {
            return xmlConfig;
        }

        return factory.getXmlConfig();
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
     * Sets the port number for this service.
     * @param port Port number associated with this address.
     * @throws IllegalStateException if the service has already been started.
     */
    public void setPort(final int port)
    {
        if (null != factory) {
            // The factory is built with the port at start, so a change while running would not
            // reach it.
            throw new IllegalStateException("The service must not be running "
                + "when this method is executed.");
        }
        this.port = port;
    }


    /**
     * Sets the XML configuration for this component.
     * @param xmlConfig Element indicating the component's configuration.
     * @exception JAXBException
     */
    public void setXmlConfig(Element xmlConfig)
        throws JAXBException
    {
        // While running, the change goes to the factory and is also stored so a restart reuses it;
        // if the factory throws JAXBException, the stored value keeps its old content.
        if (null != factory) {
            factory.setXmlConfig(xmlConfig);
        }

        this.xmlConfig = xmlConfig;
    }

    protected void startService()
        throws Exception
    {
        super.startService();
        // Construct with the port, apply the configuration, then bind, so a lookup never finds an
        // unconfigured factory.
        factory = new SocketLocatorFactory(port);
        factory.setXmlConfig(xmlConfig);
        support.rebind();
    }


    protected void stopService()
        throws Exception
    {
        // Unbind before dispose so a lookup never returns a disposed factory; nulling it
        // afterwards allows setPort again.
        support.unbind();
        factory.dispose();
        factory = null;
        super.stopService();
    }


    /** Configures this service to use the default port. */
    public void useDefaultPort()
    {
        // Goes through setPort, so it also throws IllegalStateException while the service runs.
        setPort(SocketLocatorFactory.getDefaultPort());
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
