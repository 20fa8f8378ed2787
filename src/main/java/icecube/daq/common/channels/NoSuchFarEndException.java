package icecube.daq.common.channels;

/**
 * NoSuchFarEndException represents the failure condition for a specific
 * <tt>FarEnd</tt> that does not exist.
 */
public final class NoSuchFarEndException extends LocationException {

    /**
     * Constructs instances.
     */
    public NoSuchFarEndException() { }

    /**
     * Constructs instances.
     *
     * @param s detail message.
     */
    public NoSuchFarEndException(String s) {
        // This is a LocationException, so callers that catch LocationException also receive it.
        super(s);
    }

}
