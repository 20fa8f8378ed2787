package icecube.daq.common;

import icecube.daq.splicer.SplicedAnalysis;
import icecube.daq.splicer.Splicer;

/**
 * A spliced analysis that also reports the counters read by DAQsplicerMBean.
 */
public interface DAQsplicedAnalysis extends SplicedAnalysis {
 /**
  * DAQsplicerMBean passes in the splicer it built around this analysis.
  */
 void    setSplicer(Splicer splicer);
 /**
  * Number of STOP flags added to stream;
  */
 int     getStopCount();
 /**
  * Size of input queue size when example stop condition tested true;
  */
 int     getLastInputListSize();
 /**
  * This method returns count of aggregated events;
  */
 int     getCount();
 /**
  * After this less than this number on input ignore;
  */
 int     getCutoffSize();
}
