package icecube.daq.common.channels;

/**
 * Class <tt>ConnectionEnd</tt> represents the near end of a connection
 * to a peer far end.
 */
class ConnectionEnd {

    private final String type;
    private final int id;

    /**
     * Constructs instances.
     *
     * @param type non-<tt>null</tt> body type.
     * @param id body id.
     * @throws NullPointerException if <tt>null</tt> is passed as type.
     */
    ConnectionEnd(String type, int id) {
        // Checked here because equals, hashCode and toString all rely on type.
        if (null == type) {
            throw new NullPointerException("type can not be 'null'");
        }
        this.type = type;
        this.id = id;
    }
    
    /**
     * Copy constructor.
     *
     * @param rhs non-<tt>null</tt> instance to copy.
     * @throws NullPointerException if <tt>null</tt> is passed as rhs.
     */
    ConnectionEnd(ConnectionEnd rhs) {
        // No null check is needed for type, since rhs already passed the check when it was built.
        type = rhs.type;
        id = rhs.id;
    }

    /**
     * Implements the <i>Equals</i> contract.
     *
     * @param o object to compare with this connection end.
     */
    public boolean equals(Object o) {
        if (false == o instanceof ConnectionEnd) {
            return false;
        }
        ConnectionEnd rhs = (ConnectionEnd) o;
        // Equality uses type and id only, so a subclass's extra state never affects it.
        return this.type.equals(rhs.type)
            && this.id == rhs.id;
    }

    /**
     * Gets the body type.
     *
     * @return the type.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the body id.
     *
     * @return the id.
     */
    public int getId() {
        return id;
    }

    /**
     * Implements the <i>Hash Code</i> contract.
     *
     * @return hash code.
     */
    public int hashCode() {
        // Equal type and id give equal strings, e.g. type "hub", id 3 hashes "hub#3", so this
        // agrees with equals.
        return toString().hashCode();
    }

    /**
     * Converts to a <tt>String</tt>.
     *
     * @return stringified connection end.
     */
    public String toString() {
        return new StringBuffer()
                .append(type)
                .append('#')
                .append(id)
                .toString();
    }
}
