package icecube.daq.common.channels;

/**
 * Exception class <tt>LocationException</tt> represents an exception
 * condition that occurs while locating a peer.
 */
public class LocationException extends Exception {
    /**
     * Constructs instances.
     */
    public LocationException() { }

    /**
     * Constructs instances.
     *
     * @param s detail message.
     */
    public LocationException(String s) {
        super(s);
    }

    /**
     * Construct instances given another instance.
     *
     * @param cause exception to wrap.
     */
    public LocationException(Throwable cause) {
        // This wraps a lower-level failure so it can pass through the checked location API.
        super(cause);
    }
}
