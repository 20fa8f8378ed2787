/*
 * Lifecycle contract for a component's output processor: start, forced stop or sendLastAndStop,
 * destroy, running and stopped queries, data channel setup, and stop and error callbacks to a
 * DAQComponentProcessManager.
 */
package icecube.daq.common;

import java.util.Collection;

public interface DAQComponentOutputProcess
{

    public void startProcessing() throws Exception;

    public void forcedStopProcessing();
    public void sendLastAndStop();

    public void destroyProcessor() throws Exception;

    public boolean isRunning();

    public boolean isStopped();

    public void addDataChannel(DAQdataChannelMBean dc) throws Exception;

    public void addDataChannelList(Collection dc) throws Exception;

    public void registerStopNotificationCallback(DAQComponentProcessManager dcpm, String componentName);
    public void registerErrorNotificationCallback(DAQComponentProcessManager dcpm, String componentName);
}
