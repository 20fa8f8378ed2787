/*
 * Location list type for Locations, adding nothing to LocationsTypeImpl.
 */
package icecube.daq.common.channels.locations.impl;

import icecube.daq.common.channels.locations.Locations;

public class LocationsImpl
    extends LocationsTypeImpl
    implements Locations
{

}
