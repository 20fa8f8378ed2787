/*
 * Mutable Address bean with a host, a raw flag and a BigInteger port. Each setter stores its value
 * unchecked, so properties that are never set read as null or false.
 */
package icecube.daq.common.channels.locations.impl;

import icecube.daq.common.channels.locations.Address;

import java.math.BigInteger;

public class AddressImpl
    implements Address
{

    private String host;
    private boolean raw;
    private BigInteger port;

    public String getHost() {
        return host;
    }

    public void setHost(String value) {
        host = value;
    }

    public boolean isRaw() {
        return raw;
    }

    public void setRaw(boolean value) {
        raw = value;
    }

    public BigInteger getPort() {
        return port;
    }

    public void setPort(BigInteger value) {
        port = value;
    }

}
