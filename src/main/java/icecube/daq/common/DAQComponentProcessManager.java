/*
 * Callback interface that processors use to report a stop with an input flag, an error with
 * message and exception, and configuration notifications.
 */
package icecube.daq.common;

public interface DAQComponentProcessManager
{
    public void DAQComponentProcessStopNotification(String componentProcessName, boolean isInput);

    public void DAQComponentProcessErrorNotification(String componentProcessName, String errorMessage, Exception errorException);
    public void DAQConfigurationNotification(String componentName, boolean isNew);

}
