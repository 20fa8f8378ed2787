/*
 * Mutable End bean with a type, a raw flag and an int id. The setters store values unchecked, so
 * properties that are never set read as null, false or 0.
 */
package icecube.daq.common.channels.locations.impl;

import icecube.daq.common.channels.locations.End;

public class EndImpl
    implements End
{

    private String type;
    private boolean raw;
    private int id;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

    public boolean isRaw() {
        return raw;
    }

    public void setRaw(boolean value) {
        raw = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int value) {
        id = value;
    }

}
