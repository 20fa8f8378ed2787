/*
 * Lifecycle contract for a component's input processor: start, dispose, forced stop and destroy,
 * state queries, data channel setup, and registering a DAQComponentProcessManager for stop or
 * error callbacks under a given component name.
 */
package icecube.daq.common;

import java.util.Collection;

public interface DAQComponentInputProcess
{

    public void startProcessing() throws Exception;

    public void startDisposing() throws Exception;

    public void forcedStopProcessing();

    public void destroyProcessor() throws Exception;

    public boolean isRunning();

    public boolean isStopped();

    public boolean isDisposing();

    public void addDataChannel(DAQdataChannelMBean dc) throws Exception;

    public void addDataChannelList(Collection dc) throws Exception;

    public void registerStopNotificationCallback(DAQComponentProcessManager dcpm, String componentName);
    public void registerErrorNotificationCallback(DAQComponentProcessManager dcpm, String componentName);
}
