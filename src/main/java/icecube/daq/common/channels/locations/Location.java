/*
 * Pairs one Address with an untyped list exposed through getEnd, which has no setter.
 */
package icecube.daq.common.channels.locations;

import java.util.List;

public interface Location {

    Address getAddress();
    void setAddress(Address value);
    List getEnd();

}
