/*
 * Content type whose only member is an untyped list reached through getLocation, with no setter.
 */
package icecube.daq.common.channels.locations;

import java.util.List;

public interface LocationsType {

    List getLocation();

}
