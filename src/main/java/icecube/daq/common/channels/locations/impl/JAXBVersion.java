package icecube.daq.common.channels.locations.impl;

/**
 * Marks the binding runtime these classes were made for; ObjectFactory loads it by name.
 */
public class JAXBVersion {
}
