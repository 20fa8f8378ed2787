/*
 * Pairs one Address with a list of ends. getEnd returns the list itself, never a copy, so callers
 * add ends by changing it in place.
 */
package icecube.daq.common.channels.locations.impl;

import icecube.daq.common.channels.locations.Address;
import icecube.daq.common.channels.locations.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationImpl
    implements Location
{

    private Address address;
    private final List end = new ArrayList();

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address value) {
        address = value;
    }

    public List getEnd() {
        return end;
    }

}
