/*
 * Checks that DAQsplicerMBean makes a splicer, hands it to the analysis, and registers as a
 * monitor bean under a name without a class key. The bean serves the analysis counts and tracks
 * the splicer through start, stop and clear, where clear disposes the splicer and unregisters the
 * bean.
 */
package icecube.daq.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import icecube.daq.splicer.Splicer;

import java.nio.channels.Pipe;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

public class DAQsplicerMBeanTest {

    /**
     * Each getter returns a different number, so the test can tell which analysis value each bean
     * attribute comes from.
     */
    static class Analysis implements DAQsplicedAnalysis {
        Splicer splicer;

        public void setSplicer(Splicer splicer) {
            this.splicer = splicer;
        }

        public int getStopCount() {
            return 1;
        }

        public int getLastInputListSize() {
            return 2;
        }

        public int getCount() {
            return 3;
        }

        public int getCutoffSize() {
            return 4;
        }
    }

    @Test
    public void wrapsASplicerAndRegistersAsAMonitorBean() throws Exception {
        JBossHost.start();
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        Analysis analysis = new Analysis();
        DAQsplicerMBean bean =
            new DAQsplicerMBean(analysis, "hub", 3, "Splicer", server);
        // The bean passed its own splicer to the analysis through setSplicer.
        assertSame(bean.splicer, analysis.splicer);

        bean.register();
        // The empty class name leaves out the class key, matching the name that register uses.
        ObjectName name =
            DAQMonitorComponent.createAcmeMonitorName("hub", 3, "", "Splicer");
        assertEquals(Integer.valueOf(3), server.getAttribute(name, "Count"));
        assertEquals(Integer.valueOf(2),
                     server.getAttribute(name, "LastInputListSize"));
        assertEquals(1, bean.getStopCount());
        assertEquals(4, bean.getCutoffSize());

        // The start goes through the server, while the state is read directly from the bean, so
        // both paths see the same splicer.
        server.invoke(name, "start", new Object[0], new String[0]);
        assertEquals("Started", bean.getSplicerState());
        bean.stop();
        assertEquals("Stopped", server.getAttribute(name, "SplicerState"));

        // The channel added before clear is not counted afterwards; only the one added after clear
        // makes the count 1.
        bean.addChannel(Pipe.open().source());
        bean.clear();
        assertEquals("Disposed", bean.getSplicerState());
        assertFalse(server.isRegistered(name));
        bean.addChannel(Pipe.open().source());
        assertEquals(1, bean.getNumberSplicerChannels());
    }
}
