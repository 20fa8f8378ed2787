package icecube.daq.common.channels;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Class <tt>ChannelLocatorSupport</tt> is a support class that
 * provides various methods for subclasses.
 *
 * @see DelayedLocatorFactory
 * @see PipeChannelLocatorFactory
 */
abstract class ChannelLocatorSupport
        extends ConnectionEnd
        implements ChannelLocator
{
    /**
     * Constructs instances.
     *
     * @param type body type of the the near end (this object).
     * @param id body id of the near end (this object).
     */
    protected ChannelLocatorSupport(String type, int id) {
        // The type and id given here form the near end, which every channel key built by a
        // subclass uses.
        super(type, id);
    }

    /**
     * These convenience overloads build a FarEnd and delegate, so a subclass implements only the
     * two FarEnd closes and the two listener-taking gets.
     */
    public void closeReadableByteChannel(String type, int id,
                                         String channelname)
        throws NoSuchFarEndException
    {
        closeReadableByteChannel(new FarEnd(type, id, channelname));
    }

    public void closeWritableByteChannel(String type, int id,
                                         String channelname)
        throws NoSuchFarEndException
    {
        closeWritableByteChannel(new FarEnd(type, id, channelname));
    }

    public ReadableByteChannel getReadableByteChannel(
            FarEnd farEnd)
        throws LocationException
    {
        // A null listener is passed, so the caller relies on the return value alone.
        return getReadableByteChannel(farEnd, null);
    }

    public ReadableByteChannel getReadableByteChannel(
            String type, int id, String channelname)
        throws LocationException
    {
        return getReadableByteChannel(
                new FarEnd(type, id, channelname),
                null);
    }

    public ReadableByteChannel getReadableByteChannel(
            String type, int id, String channelname,
            ChannelLocatorListener listener)
        throws LocationException
    {
        return getReadableByteChannel(
                new FarEnd(type, id, channelname),
                listener);
    }

    public WritableByteChannel getWritableByteChannel(
            FarEnd farEnd)
        throws LocationException
    {
        return getWritableByteChannel(farEnd, null);
    }

    public WritableByteChannel getWritableByteChannel(
            String type, int id, String channelname)
        throws LocationException
    {
        return getWritableByteChannel(
                new FarEnd(type, id, channelname),
                null);
    }

    public WritableByteChannel getWritableByteChannel(
            String type, int id, String channelname,
            ChannelLocatorListener listener)
        throws LocationException
    {
        return getWritableByteChannel(
                new FarEnd(type, id, channelname),
                listener);
    }
}
