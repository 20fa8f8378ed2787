package icecube.daq.common.channels;

/**
 * Class <tt>AlreadyConnectedException</tt> represents the failure condition
 * that a writable end has already been allocated for the specified
 * <tt>FarEnd</tt>.
 */
public final class AlreadyConnectedException extends LocationException {

    /**
     * Constructs instances.
     */
    public AlreadyConnectedException() { }

    /**
     * Constructs instances.
     *
     * @param s detail message.
     */
    public AlreadyConnectedException(String s) {
        // The message is stored by LocationException, so getMessage() returns it; the no-argument
        // form leaves it null.
        super(s);
    }
}
