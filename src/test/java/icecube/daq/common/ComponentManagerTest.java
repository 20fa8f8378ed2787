/*
 * Checks that DAQComponentManager publishes a CmdInterface component as a control bean on an MBean
 * server, so commands and attributes reach the component through invoke and getAttribute. It also
 * checks that FindDAQCmdComponents and DAQCmdComponentConnection find those beans by type, id and
 * name. Each test gets a fresh server so names registered in one test cannot collide with
 * another's.
 */
package icecube.daq.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import icecube.icebucket.jmx.Ice3Jmx;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Before;
import org.junit.Test;

public class ComponentManagerTest {

    private MBeanServer server;

    /**
     * A component whose state follows the commands it is given.
     */
    static class Component implements CmdInterface {
        /**
         * Each command becomes the new current state, so after two commands the snapshot shows
         * both the current and the previous one.
         */
        private final LocalStateInfo state = new LocalStateInfo();
        private String last;

        public boolean processCmd(String cmdString) {
            last = cmdString;
            state.setCurrentState("Machine", cmdString, "command");
            // Only "bad" yields false, so the test can see both results through the server.
            return !"bad".equals(cmdString);
        }

        public String getLastCmdStatus() {
            return "processed " + last;
        }

        public LocalStateInfoData getStateInfo() {
            return state.getLocalStateInfoData();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Sets the builder system property that MBeanServerFactory reads, so it must run before
        // the server is made; later calls do nothing.
        JBossHost.start();
        server = MBeanServerFactory.newMBeanServer();
    }

    @Test
    public void commandsReachTheComponentThroughTheMBeanServer()
        throws Exception
    {
        // The constructor registers the bean as a side effect, so the instance need not be kept.
        new DAQComponentManager(new Component(), "hub", "hub-one", 1, server);
        ObjectName name = new ObjectName(
            "IceCubeDAQ:type=hub,id=1,aspect=control,fcn=cmd");
        // Gives the parameter types so invoke selects processCmd(String).
        String[] signature = new String[] {"java.lang.String"};

        assertEquals(Boolean.TRUE, server.invoke(name, "processCmd",
            new Object[] {"Running"}, signature));
        assertEquals(Boolean.FALSE, server.invoke(name, "processCmd",
            new Object[] {"bad"}, signature));
        assertEquals("processed bad", server.getAttribute(name, "LastCmdStatus"));
        // Trace: "Running" then "bad" gives current "bad", last "Running" and 2 transitions,
        // because every command moves the state.
        LocalStateInfoData state =
            (LocalStateInfoData) server.getAttribute(name, "StateInfo");
        assertEquals("bad", state.getCurrentState());
        assertEquals("Running", state.getLastState());
        assertEquals(2, state.getNumTransitions());
        assertEquals("hub-one", server.getAttribute(name, "ComponentName"));
        assertEquals(Integer.valueOf(1), server.getAttribute(name, "ID"));
    }

    @Test
    public void commandBeansAreFoundByTypeAndId() throws Exception {
        new DAQComponentManager(new Component(), "hub", "h1", 1, server);
        DAQComponentManager second =
            new DAQComponentManager(new Component(), "hub", "h2", 2, server);
        new DAQComponentManager(new Component(), "trigger", "t1", 1, server);
        try {
            // A second manager with the same type and id is refused with IllegalStateException.
            new DAQComponentManager(new Component(), "hub", "again", 2, server);
            fail("hub 2 is registered already");
        } catch (IllegalStateException e) {
            // expected
        }

        // The count is 3, not 4, because the refused duplicate was never registered.
        assertEquals(3, FindDAQCmdComponents.FindAllDAQCmdComponents(server).size());
        assertEquals(2, FindDAQCmdComponents
                     .FindDAQCmdComponentsByType("hub", server).size());
        ObjectName found =
            FindDAQCmdComponents.FindDAQCmdComponent("hub", "2", server);
        assertEquals("h2", server.getAttribute(found, "ComponentName"));
        // An id with no bean yields null rather than an exception.
        assertNull(FindDAQCmdComponents.FindDAQCmdComponent("hub", "3", server));

        // Registers the same manager under an iceCube.daq control name. The remote lookup then
        // returns the server holding a match for id 2 with an empty name, and null for id 1 until
        // a bean named "spare" exists there.
        Ice3Jmx.registerXMbean(second, new ObjectName(
            "iceCube.daq:type=hub,id=2,acme-aspect=control,name=hubCommands"),
            server);
        assertSame(server, FindDAQCmdComponents.FindRemoteDAQCmdComponentByName(
            "hub", "cmd", 2, "", server));
        assertNull(FindDAQCmdComponents.FindRemoteDAQCmdComponentByName(
            "hub", "cmd", 1, "", server));
        Ice3Jmx.registerXMbean(second, new ObjectName(
            "iceCube.daq:type=hub,id=1,acme-aspect=control,name=spare"), server);
        assertSame(server, FindDAQCmdComponents.FindRemoteDAQCmdComponentByName(
            "hub", "cmd", 1, "spare", server));
        // The connection reads the attributes of hub 2 through the server.
        assertEquals("h2", new DAQCmdComponentConnection("hub", 2, server)
                     .getAttribute("ComponentName"));
    }
}
