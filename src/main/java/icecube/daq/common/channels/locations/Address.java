/*
 * Bean-style contract for a network address: host string, port as a BigInteger, and a raw flag.
 */
package icecube.daq.common.channels.locations;

import java.math.BigInteger;

public interface Address {

    String getHost();
    void setHost(String value);
    boolean isRaw();
    void setRaw(boolean value);
    BigInteger getPort();
    void setPort(BigInteger value);

}
