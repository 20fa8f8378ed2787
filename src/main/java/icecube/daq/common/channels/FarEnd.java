package icecube.daq.common.channels;

/**
 * Class <tt>FarEnd</tt> represents the far end of a connection: a body
 * type and id together with the content of the channel.
 */
public class FarEnd extends ConnectionEnd {

    private final String content;

    /**
     * Constructs instances.
     *
     * @param type non-<tt>null</tt> body type.
     * @param id body id.
     * @param content content of the channel.
     */
    public FarEnd(String type, int id, String content) {
        super(type, id);
        this.content = content;
    }

    /**
     * Constructs instances from an existing end.
     *
     * @param end non-<tt>null</tt> end to copy.
     * @param content content of the channel.
     */
    FarEnd(ConnectionEnd end, String content) {
        super(end);
        this.content = content;
    }

    /**
     * Gets the content of the channel.
     *
     * @return the content.
     */
    public String getContent() {
        return content;
    }

    /**
     * Gets the plain end, without content, of this far end.
     *
     * @return the connection end.
     */
    ConnectionEnd getChannelEnd() {
        return new ConnectionEnd(this);
    }
}
