/*
 * Holds an untyped list of locations. getLocation returns the list itself, so callers fill it in
 * place.
 */
package icecube.daq.common.channels.locations.impl;

import icecube.daq.common.channels.locations.LocationsType;

import java.util.ArrayList;
import java.util.List;

public class LocationsTypeImpl
    implements LocationsType
{

    private final List location = new ArrayList();

    public List getLocation() {
        return location;
    }

}
