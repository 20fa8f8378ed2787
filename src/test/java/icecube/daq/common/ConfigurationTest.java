/*
 * Checks how configuration and monitor object names are built with and without a class key, and
 * that a caller's bean registered by registerAcmeConfiguration is reachable under the returned
 * name. It also covers the static policy rules: changePolicy accepts only listed policies, and
 * verifyChangePermitted decides each policy's answer from its two flags.
 */
package icecube.daq.common;

import static icecube.daq.common.DAQconfigurationInterface.DAQ_LOAD_CONFIGURATION_ANYTIME;
import static icecube.daq.common.DAQconfigurationInterface.DAQ_LOAD_CONFIGURATION_BEFORE_READY;
import static icecube.daq.common.DAQconfigurationInterface.DAQ_LOAD_CONFIGURATION_BEFORE_RUNNING;
import static icecube.daq.common.DAQconfigurationInterface.DAQ_LOAD_CONFIGURATION_NEVER;
import static icecube.daq.common.DAQconfigurationInterface.changePolicy;
import static icecube.daq.common.DAQconfigurationInterface.verifyChangePermitted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void configurationNamesKeepOrDropTheClassKey() throws Exception {
        // ObjectName equality compares canonical names, so only the set of keys is checked, not
        // their order in the string. An empty class name leaves the class key out.
        assertEquals(new ObjectName(
            "iceCube.daq:type=X,id=2,acme-aspect=configure,name=N"),
            DAQConfigurationComponent.createAcmeConfigurationName("X", 2, "", "N"));
        assertEquals(new ObjectName(
            "iceCube.daq:type=X,id=2,acme-aspect=configure,class=C,name=N"),
            DAQConfigurationComponent.createAcmeConfigurationName("X", 2, "C", "N"));
        assertEquals(new ObjectName(
            "iceCube.daq:type=X,id=2,acme-aspect=monitor,name=N"),
            DAQMonitorComponent.createAcmeMonitorName("X", 2, "", "N"));
    }

    @Test
    public void aConfigurationBeanIsRegisteredUnderItsName() throws Exception {
        JBossHost.start();
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        // Returns the name it registered, which equals createAcmeConfigurationName for the same
        // arguments.
        ObjectName name = DAQConfigurationComponent.registerAcmeConfiguration(
            new SampleConfiguration(), server, "X", 2, "C", "N");
        assertEquals(DAQConfigurationComponent
                     .createAcmeConfigurationName("X", 2, "C", "N"), name);
        // The write goes through SampleConfiguration.setPolicy and changePolicy. NEVER is a listed
        // policy, so it replaces the ANYTIME default.
        server.setAttribute(name, new Attribute("Policy",
                                                DAQ_LOAD_CONFIGURATION_NEVER));
        assertEquals(DAQ_LOAD_CONFIGURATION_NEVER,
                     server.getAttribute(name, "Policy"));
    }

    @Test
    public void onlyKnownPoliciesAreTaken() {
        String[] policies = DAQconfigurationInterface.configurationPolicyList;
        // Every listed policy replaces NEVER and is returned unchanged.
        for (int index = 0; policies.length != index; index++) {
            assertEquals(policies[index],
                         changePolicy(DAQ_LOAD_CONFIGURATION_NEVER, policies[index]));
        }
        // An unlisted value keeps the old policy: ANYTIME stays ANYTIME.
        assertEquals(DAQ_LOAD_CONFIGURATION_ANYTIME,
                     changePolicy(DAQ_LOAD_CONFIGURATION_ANYTIME, "sometimes"));
    }

    @Test
    public void eachPolicyPermitsChangeByItsOwnRule() {
        // ANYTIME allows change even with both flags true. BEFORE_READY allows (false, true) but
        // refuses (true, false), and BEFORE_RUNNING gives the reverse answers. NEVER refuses even
        // (false, false), and an unlisted policy is refused.
        assertTrue(verifyChangePermitted(DAQ_LOAD_CONFIGURATION_ANYTIME, true, true));
        assertTrue(verifyChangePermitted(DAQ_LOAD_CONFIGURATION_BEFORE_READY, false, true));
        assertFalse(verifyChangePermitted(DAQ_LOAD_CONFIGURATION_BEFORE_READY, true, false));
        assertTrue(verifyChangePermitted(DAQ_LOAD_CONFIGURATION_BEFORE_RUNNING, true, false));
        assertFalse(verifyChangePermitted(DAQ_LOAD_CONFIGURATION_BEFORE_RUNNING, false, true));
        assertFalse(verifyChangePermitted(DAQ_LOAD_CONFIGURATION_NEVER, false, false));
        assertFalse(verifyChangePermitted("sometimes", false, false));
    }
}
