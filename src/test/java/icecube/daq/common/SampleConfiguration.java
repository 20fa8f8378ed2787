package icecube.daq.common;

/**
 * A caller's configuration bean, registered through its own descriptor.
 */
public class SampleConfiguration {

    private String policy = DAQconfigurationInterface.DAQ_LOAD_CONFIGURATION_ANYTIME;

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = DAQconfigurationInterface.changePolicy(this.policy, policy);
    }
}
