package icecube.daq.common;

/**
 * This interface defines the methods exposed by components that will be
 * exercised by commands.
 */
public interface CmdInterface {

    /**
     * "Process" the specified command string and keep track of the status.
     */
    public boolean processCmd(String cmdString);
    
    /**
     * Return simple status info about the last command executed.
     */
    public String getLastCmdStatus();

    /**
     * Get info about the state (and state transition) of this component.
     */
    public LocalStateInfoData getStateInfo();
}
