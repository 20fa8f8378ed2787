/*
 * Identifies one end of a one-way channel between a writing body and a reading body using six
 * strings: writer type and id, reader type and id, content name, and the operation, "writable" or
 * "readable". Equality and hashing use only the description built from those strings. The keys
 * made by the writer's and the reader's locators for the same link therefore differ only in the
 * operation suffix. Each key builds its partner for the opposite operation, and the two point at
 * each other, so a map keyed by one direction can still be reached from the other.
 */
package icecube.daq.common.channels;

/**
 * Class <tt>EndKey</tt> represents a key into a <tt>Map</tt> that holds
 * a channel connection.
 */
final class EndKey {

    /**
     * Positions in the component array; the writer always comes first and the reader second,
     * whichever end the key was made from.
     */
    private static final int WRITE_END_TYPE_INDEX = 0;
    private static final int WRITE_END_ID_INDEX = 1;
    private static final int READ_END_TYPE_INDEX = 2;
    private static final int READ_END_ID_INDEX = 3;
    private static final int CONTENT_INDEX = 4;
    private static final int OPERATION_INDEX = 5;
    private static final int COMPONENT_COUNT = 6;

    private final String READABLE_END = "readable";
    private final String WRITABLE_END = "writable";
    private final boolean readable;
    private final FarEnd farEnd;
    private final FarEnd nearEnd;
    private final String description;
    private final String[] strings;
    private final EndKey otherEnd;

    /**
     * For a writable key the near end is the writer and the far end the reader; for a readable key
     * they swap. A writer A#1 sending content data to B#2 gives A#1->B#2:data(writable), and
     * reader B#2 asking for A#1 data gives A#1->B#2:data(readable).
     */
    EndKey(ConnectionEnd nearEnd, FarEnd farEnd, boolean readable) {
        String[] components;
        if (false == readable) {
            components = new String[]{
                                      nearEnd.getType(),
                                      Integer.toString(nearEnd.getId()),
                                      farEnd.getType(),
                                      Integer.toString(farEnd.getId()),
                                      farEnd.getContent(),
                                      WRITABLE_END
            };
        } else {
            components = new String[]{
                                      farEnd.getType(),
                                      Integer.toString(farEnd.getId()),
                                      nearEnd.getType(),
                                      Integer.toString(nearEnd.getId()),
                                      farEnd.getContent(),
                                      READABLE_END
            };
        }
        this.description = createDescription(components);
        this.farEnd = farEnd;
        // The near end is stored as a far end carrying the far end's content, so both ends name
        // the same content.
        this.nearEnd = new FarEnd(nearEnd, farEnd.getContent());
        // the other end derives its direction from this one
        this.readable = readable;
        // farEnd and nearEnd must already be set here, because the partner's constructor copies
        // them swapped.
        this.otherEnd = createOtherEnd(components);
        this.strings = components;
    }

    /**
     * Rebuilds a key from at least six strings laid out as above, such as those from getStrings.
     * Fewer elements make the copy throw, and non-numeric ids make parseInt throw
     * NumberFormatException.
     */
    EndKey(String[] strings) {
        String[] components = new String[COMPONENT_COUNT];
        System.arraycopy(strings, 0, components, 0, COMPONENT_COUNT);
        this.description = createDescription(components);
        this.strings = components;
        this.readable = READABLE_END.equals(strings[OPERATION_INDEX]);
        if (readable) {
            this.farEnd =
                new FarEnd(
                    components[WRITE_END_TYPE_INDEX],
                    Integer.parseInt(components[WRITE_END_ID_INDEX]),
                    components[CONTENT_INDEX]);
            this.nearEnd =
                new FarEnd(
                    components[READ_END_TYPE_INDEX],
                    Integer.parseInt(components[READ_END_ID_INDEX]),
                    components[CONTENT_INDEX]);
        } else {
            this.farEnd =
                new FarEnd(
                    components[READ_END_TYPE_INDEX],
                    Integer.parseInt(components[READ_END_ID_INDEX]),
                    components[CONTENT_INDEX]);
            this.nearEnd =
                new FarEnd(
                    components[WRITE_END_TYPE_INDEX],
                    Integer.parseInt(components[WRITE_END_ID_INDEX]),
                    components[CONTENT_INDEX]);
        }
        this.otherEnd = createOtherEnd(components);
    }

    /**
     * Builds only the partner key: it takes the given key as its other end instead of building
     * one, which stops the constructors recursing. As a result, getOtherEnd().getOtherEnd() is the
     * original key.
     */
    private EndKey(String description, String[] strings, EndKey otherEnd) {
        this.description = description;
        this.farEnd = otherEnd.nearEnd;
        this.nearEnd = otherEnd.farEnd;
        this.otherEnd = otherEnd;
        this.readable = !otherEnd.isReadable();
        this.strings =  strings;
    }

    private String createDescription(String[] components) {
        return new StringBuffer()
                .append(components[WRITE_END_TYPE_INDEX])
                .append('#')
                .append(components[WRITE_END_ID_INDEX])
                .append("->")
                .append(components[READ_END_TYPE_INDEX])
                .append('#')
                .append(components[READ_END_ID_INDEX])
                .append(':')
                .append(components[CONTENT_INDEX])
                .append('(')
                .append(components[OPERATION_INDEX])
                .append(')')
                .toString();
    }

    private EndKey createOtherEnd(String[] components) {
        String[] otherComponents  = new String[COMPONENT_COUNT];
        System.arraycopy(components, 0, otherComponents, 0, COMPONENT_COUNT);
        if (READABLE_END.equals(components[OPERATION_INDEX])) {
            otherComponents[OPERATION_INDEX] = WRITABLE_END;
        } else {
            otherComponents[OPERATION_INDEX] = READABLE_END;
        }
        String otherDescription = createDescription(otherComponents);
        return new EndKey(otherDescription , otherComponents,this);
    }

    /**
     * Implements the <i>Equals</i> contract.
     */
    public boolean equals(Object o) {
        // Only the description counts, so a key and its partner are never equal.
        if (false == o instanceof EndKey) return false;
        return this.description.equals(((EndKey) o).description);
    }
 
    /**
     * Implements the <i>Hash Code</i> contract.
     */
    public int hashCode() {
        return this.description.hashCode();
    }

    boolean isReadable() {
        return readable;
    }

    EndKey getOtherEnd() {
        return otherEnd;
    }

    FarEnd getFarEnd() {
        return farEnd;
    }

    ConnectionEnd getNearEnd() {
        return nearEnd;
    }

    /**
     * Returns the array held by the key; changing it would leave the description, and so equality,
     * out of step.
     */
    String[] getStrings() {
        return strings;
    }

    ConnectionEnd getTargetChannelEnd() {
        return farEnd.getChannelEnd();
    }

    public String toString() {
        return description;
    }
}
