package icecube.daq.common.channels;

import java.util.EventObject;

/**
 * <tt>LocationEvent</tt> represents the base class for location events.
 */
class LocationEvent extends EventObject {

    private final FarEnd farEnd;

    /**
     * The source is whatever object raises the event; the delayed locator passes its task. The
     * getters below all describe the far end.
     */
    LocationEvent(Object source, FarEnd farEnd) {
        super(source);
        this.farEnd = farEnd;
    }

    /**
     * Returns the <tt>FarEnd</tt> that identifies another system
     * component to which the channel connects.
     *
     * @return the far end designation.
     */
    public FarEnd getFarEnd() {
        return farEnd;
    }

    /**
     * @see FarEnd#getContent
     */
    public String getContent() {
        return getFarEnd().getContent();
    }

    /**
     * @see FarEnd#getId
     */
    public int getId() {
        return getFarEnd().getId();
    }

    /**
     * @see FarEnd#getType
     */
    public String getType() {
        return getFarEnd().getType();
    }
}
