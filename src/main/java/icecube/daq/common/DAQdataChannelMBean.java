package icecube.daq.common;

/**
 * A data channel handed to a component's input or output process.
 */
public interface DAQdataChannelMBean {
}
