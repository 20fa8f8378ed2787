package icecube.daq.common.channels;

/**
 * <tt>LocationFailureEvent</tt> represents a channel location failure
 * event.
 */
public class LocationFailureEvent extends LocationEvent {

    private LocationException exception;

    /**
     * The exception stays null here, so listeners must allow getException() to return null.
     */
    protected LocationFailureEvent(Object source, FarEnd farEnd) {
        this(source, farEnd, null);
    }
    
    protected LocationFailureEvent(Object source, FarEnd farEnd,
                                   LocationException exception) {
        super(source, farEnd);
        this.exception = exception;
    }

    /**
     * Gets the <tt>LocationException</tt> that details the failure.
     *
     * @return the <tt>LocationException</tt> that describes the failure;
     *          possibly <tt>null</tt> if the failure is unknown.
     */
    public LocationException getException() {
        return exception;
    }
}
