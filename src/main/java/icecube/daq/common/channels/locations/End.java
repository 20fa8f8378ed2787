/*
 * Contract for one end of a location: a type string, an int id and a raw flag.
 */
package icecube.daq.common.channels.locations;

public interface End {

    String getType();
    void setType(String value);
    boolean isRaw();
    void setRaw(boolean value);
    int getId();
    void setId(int value);

}
