package icecube.daq.common.channels.locations.impl;

/**
 * Marks the binding runtime these classes were made for; ObjectFactory names it as its version.
 */
public class JAXBVersion {
}
