package icecube.daq.common.channels;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public interface ChannelLocator {

    /**
     * Closes the readable end denoted by the <tt>FarEnd</tt>.
     * <p>
     * If an error occurs during shutdown the the result is an "unknown state"
     * and, unfortunately, the user may be unable to recover.   But, that's
     * life.  Deal with it.
     *
     * @param farEnd <tt>FarEnd</tt> of the readable channel.
     * @exception NoSuchFarEndException there is no far end matching the
     *             given parameters.
     */
    public void closeReadableByteChannel(FarEnd farEnd)
        throws NoSuchFarEndException;

    /**
     * Closes the readable end denoted by the parameters.
     * <p>
     *
     * @param type body type of the target/far end.
     * @param id body id of the target/far end.
     * @param channelname name of the target/far end channel.
     * @exception NoSuchFarEndException there is no far end matching the
     *             given parameters.
     */
    public void closeReadableByteChannel(String type, int id,
                                         String channelname)
        throws NoSuchFarEndException;

    /**
     * Closes the writable end denoted by the parameters.
     * <p>
     * If an error occurs during shutdown the the result is an "unknown state"
     * and, unfortunately, the user may be unable to recover.   But, that's
     * life.  Deal with it.
     *
     * @param farEnd <tt>FarEnd</tt> of the writable channel.
     * @exception NoSuchFarEndException there is no far end matching the
     *             given parameters.
     */
    public void closeWritableByteChannel(FarEnd farEnd)
        throws NoSuchFarEndException;

    /**
     * Closes the writable end denoted by the parameters.
     *
     * @param type body type of the target/far end.
     * @param id body id of the target/far end.
     * @param channelname name of the target/far end channel.
     * @exception NoSuchFarEndException there is no far end matching the
     *             given parameters.
     */
    public void closeWritableByteChannel(String type, int id,
                                         String channelname)
        throws NoSuchFarEndException;

    /**
     * Obtains the local end of a connection to the matching far end
     * readable byte channel.
     *
     * @param farEnd <tt>FarEnd</tt> of the readable channel.
     * @return readable byte channel.
     * @exception LocationException a general location failure occurred.
     */
    public ReadableByteChannel getReadableByteChannel(FarEnd farEnd)
        throws LocationException;

    /**
     * Obtains the local end of a connection to the matching far end
     * readable byte channel.
     *
     * @param farEnd <tt>FarEnd</tt> of the readable channel.
     * @param listener object to notify upon successful location.
     * @return readable byte channel, possibly <tt>null</tt>.
     * @exception LocationException a general location failure occurred.
     * @see ChannelLocatorListener
     */
    public ReadableByteChannel getReadableByteChannel(
            FarEnd farEnd,
            ChannelLocatorListener listener)
        throws LocationException;

    /**
     * Obtains the local end of a connection to the far end readable
     * byte channel denoted by the parameters.
     *
     * @param type body type of the target/far end.
     * @param id body id of the target/far end.
     * @param channelname name of the target/far end channel.
     * @return connection to the far end readable byte channel.
     * @exception LocationException a general location failure occurred.
     */
    public ReadableByteChannel getReadableByteChannel(
            String type, int id, String channelname)
        throws LocationException;

    /**
     * Obtains the local end of a connection to the far end readable
     * byte channel denoted by the parameters.
     *
     * @param type body type of the target/far end.
     * @param id body id of the target/far end.
     * @param channelname name of the target/far end channel.
     * @param listener object to notify upon successful location.
     * @return connection to the far end reaable byte channel, possibly
     *          <tt>null</tt>.
     * @exception LocationException a general location failure occurred.
     * @see ChannelLocatorListener
     */
    public ReadableByteChannel getReadableByteChannel(
            String type, int id,
            String channelname,
            ChannelLocatorListener listener)
        throws LocationException;

    /**
     * Obtains the local end of a connection to the matching far end
     * writable byte channel.
     *
     * @param farEnd <tt>FarEnd</tt> of the readable channel.
     * @return writeable byte channel.
     * @exception LocationException a general location failure occurred.
     */
    public WritableByteChannel getWritableByteChannel(FarEnd farEnd)
        throws LocationException;

    /**
     * Obtains the local end of a connection to the matching far end
     * writable byte channel.
     *
     * @param farEnd <tt>FarEnd</tt> of the readable channel.
     * @param listener object to notify upon successful location.
     * @return writeable byte channel, possibly <tt>null</tt>.
     * @exception LocationException a general location failure occurred.
     * @see ChannelLocatorListener
     */
    public WritableByteChannel getWritableByteChannel(
            FarEnd farEnd,
            ChannelLocatorListener listener)
        throws LocationException;

    /**
     * Obtains the local end of a connection to the far end writable
     * byte channel denoted by the parameters.
     *
     * @param type body type of the target/far end.
     * @param id body id of the target/far end.
     * @param channelname name of the target/far end channel.
     * @return connection to the far end writable byte channel.
     * @exception LocationException a general location failure occurred.
     */
    public WritableByteChannel getWritableByteChannel(
            String type, int id, String channelname)
        throws LocationException;

    /**
     * Obtains the local end of a connection to the far end writable
     * byte channel denoted by the parameters.
     *
     * @param type body type of the target/far end.
     * @param id body id of the target/far end.
     * @param channelname name of the target/far end channel.
     * @param listener object to notify upon successful location.
     * @return connection to the far end writable byte channel, possibly
     *          <tt>null</tt>.
     * @exception LocationException a general location failure occurred.
     * @see ChannelLocatorListener
     */
    public WritableByteChannel getWritableByteChannel(
            String type, int id,
            String channelname,
            ChannelLocatorListener listener)
        throws LocationException;
}
