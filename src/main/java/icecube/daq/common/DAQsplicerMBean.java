/*
 * Wraps a SplicerImpl built around a spliced analysis and exposes it as a JMX MBean. The
 * constructor creates the splicer and hands it to the analysis, addChannel feeds it input
 * channels, and start, stop, forceStop and dispose pass straight through to it. The counter
 * getters read from the analysis. register names and registers this bean. clear force-stops and
 * disposes the splicer, then unregisters only if register has stored a name. Exceptions in
 * addChannel, register and clear are logged as warnings and not rethrown.
 */
package icecube.daq.common;

import icecube.daq.splicer.Splicer;
import icecube.daq.splicer.SplicerImpl;
import icecube.icebucket.jmx.Ice3Jmx;

import java.nio.channels.SelectableChannel;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.system.ServiceMBeanSupport;

/**
 * This class makes a DAQ Splicer object an IceCube 3 MBean.
 *
 */

public class DAQsplicerMBean extends ServiceMBeanSupport {

  private Log log = LogFactory.getLog(DAQsplicerMBean.class);
  private String DAQcomponent       = "";
  private int    DAQcomponentID     = 0;
  private String splicerName        = "";
  /**
   * Stays null until register has built a name, and clear skips unregistering while it is null.
   */
  private ObjectName DAQsplicerMBeanName = null;
  private MBeanServer JMXServer     = null;
   
  public Splicer splicer = null;
  private DAQsplicedAnalysis analysis = null;
  /**
   * Counts only channels the splicer accepted.
   */
  public int numSplicerChannels = 0;

  public DAQsplicerMBean(DAQsplicedAnalysis analysis,
                         String DAQcomponent, 
                         int    DAQcomponentID, 
                         String splicerName,
                         MBeanServer JMXServer) throws Exception {
     this.DAQcomponent     = DAQcomponent;
     this.DAQcomponentID   = DAQcomponentID;
     this.splicerName      = splicerName;
     this.JMXServer        = JMXServer;
     this.analysis         = analysis;
     // The splicer takes the analysis at construction and the analysis is then given the splicer,
     // so each refers to the other before any channel is added.
     splicer = new  SplicerImpl(analysis);
     analysis.setSplicer(splicer);
  }

  public String getSplicerState() {
    return splicer.getStateString();
  }

  public int getNumberSplicerChannels() {
    return numSplicerChannels;
  }

  /**
   * Number of objects aggregated by the spliced analysis.
   */   
   public int getCount() {
    return analysis.getCount();
   }

   public int getLastInputListSize() {
    return analysis.getLastInputListSize();
   }

   public int getStopCount() {
    return analysis.getStopCount();
   }

   public int getCutoffSize() {
    return analysis.getCutoffSize();
   }

  public void addChannel(SelectableChannel channel) {
    try {
         splicer.addSpliceableChannel(channel);
         // Incremented after the add returns, so a channel whose add throws is not counted.
         numSplicerChannels++;
    }
    catch (Exception e) {
         log.warn("DAQ Component " + DAQcomponent + " " + DAQcomponentID +
                   " exception while adding splicer channel" + e + ".");
    }
  }

  public void start() {
    splicer.start();
  }

  public void stop() {
    splicer.stop();
  }

  public void forceStop() {
    splicer.forceStop();
  }

  public void dispose() {
    splicer.dispose();
  }

  public void register() {
   try {
    // If the name is built but registerXMbean then throws, the name stays set and clear will still
    // try to unregister it, logging the resulting exception.
    DAQsplicerMBeanName = DAQMonitorComponent.createAcmeMonitorName(DAQcomponent, DAQcomponentID, "", splicerName); 
    Ice3Jmx.registerXMbean(this, DAQsplicerMBeanName, JMXServer);
  } 
  catch (Exception e) {
     log.warn("DAQ Component " + DAQcomponent + " " + DAQcomponentID + " " +
                    "exception while registering DAQsplicerMBean" + e + ".");
  }
  }

  public void clear() {
   try {
    // forceStop runs before dispose. This block is separate from the unregister block, so the bean
    // is still unregistered when shutdown throws.
    forceStop();
    dispose();
   } 
   catch (Exception e) {
    log.warn("DAQ Component " + DAQcomponent + " " + DAQcomponentID + " " + 
                                 "exception while dispose() of splicer. " + e + ".");
   }
   try {
     if (DAQsplicerMBeanName != null) {
        JMXServer.unregisterMBean(DAQsplicerMBeanName);
     }
    }
   catch (Exception e) {
    log.warn("DAQ Component " + DAQcomponent + " " + DAQcomponentID + " " + "exception while unregistering DAQsplicerMBean" + e + ".");
  }
  }
  
}
