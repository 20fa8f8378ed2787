package icecube.daq.common.channels;

/**
 * NoSuchChannelException represents the failure condition for a specific
 * channel reference that does not exist.
 */
public final class NoSuchChannelException extends Exception {

    /**
     * Constructs instances.
     */
    public NoSuchChannelException() { }

    /**
     * Constructs instances.
     *
     * @param s detail message.
     */
    public NoSuchChannelException(String s) {
        // This extends Exception directly, so a catch of LocationException does not catch it.
        super(s);
    }
}
