/*
 * Defines four configuration-load policy strings and two static helpers. changePolicy accepts a
 * new policy only when it exactly matches one of the four. verifyChangePermitted decides, from a
 * policy and two lifecycle flags, whether configuration may be loaded now.
 */
package icecube.daq.common;

public class DAQconfigurationInterface {
  public static final String DAQ_LOAD_CONFIGURATION_ANYTIME                 = "anytime"; 
  public static final String DAQ_LOAD_CONFIGURATION_BEFORE_READY            = "load_before_component_ready"; 
  public static final String DAQ_LOAD_CONFIGURATION_BEFORE_RUNNING          = "load_before_component_running";
  public static final String DAQ_LOAD_CONFIGURATION_NEVER                   = "never";
  public static final String [] configurationPolicyList = {DAQ_LOAD_CONFIGURATION_ANYTIME, 
                                                          DAQ_LOAD_CONFIGURATION_BEFORE_READY, 
                                                          DAQ_LOAD_CONFIGURATION_BEFORE_RUNNING, 
                                                          DAQ_LOAD_CONFIGURATION_NEVER};


 /**
  * Matching is exact and case-sensitive, so an unrecognized value such as "Anytime" returns
  * presentPolicy unchanged. A null newPolicy throws NullPointerException.
  */
 public static String changePolicy (String presentPolicy, String newPolicy) {
   if (newPolicy.compareTo(DAQ_LOAD_CONFIGURATION_ANYTIME) == 0) {
     return newPolicy;
   }
   if (newPolicy.compareTo(DAQ_LOAD_CONFIGURATION_BEFORE_READY) ==0) {
     return newPolicy;
   }
   if (newPolicy.compareTo(DAQ_LOAD_CONFIGURATION_BEFORE_RUNNING) ==0) {
     return newPolicy;
   }
   if (newPolicy.compareTo(DAQ_LOAD_CONFIGURATION_NEVER) == 0) {
     return newPolicy;
   }
   return presentPolicy;
 }

 public static boolean verifyChangePermitted (String policy,
                                              boolean configurationLoaded,
                                              boolean runAttempted) {
   if (policy.compareTo(DAQ_LOAD_CONFIGURATION_ANYTIME) ==  0) {
     return true;
   }
   // With "load_before_component_ready", loading is allowed until configurationLoaded turns true,
   // and runAttempted is ignored.
   if (policy.compareTo(DAQ_LOAD_CONFIGURATION_BEFORE_READY) ==  0) {
     if (configurationLoaded == false) {
       return true;
     }
     return false;
   }
   // With "load_before_component_running", only runAttempted matters: the result is true until a
   // run has been attempted.
   if (policy.compareTo(DAQ_LOAD_CONFIGURATION_BEFORE_RUNNING) == 0) {
     if (runAttempted == false) {
       return true;
     }
     return false;
   }
   // Both "never" and any unrecognized policy give false; a null policy throws
   // NullPointerException.
   if (policy.compareTo(DAQ_LOAD_CONFIGURATION_NEVER) ==  0) {
     return false;
   }
   // default to disallow change
   return false;
 }

}
