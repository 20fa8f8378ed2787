/*
 * Root element type: a JAXB Element that also carries the LocationsType content.
 */
package icecube.daq.common.channels.locations;

import javax.xml.bind.Element;

public interface Locations
    extends Element, LocationsType
{


}
