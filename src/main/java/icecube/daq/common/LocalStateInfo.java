package icecube.daq.common;

import java.text.DateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * This class represents a container for a component's state information.
 * (Should this be its own package?  </br>
 * daq.state.LocalStateInfo?)
 */
public class LocalStateInfo {
  public static final String UNKNOWN_STATE_MACHINE  = "unknownStateMachine";
  public static final String UNKNOWN_STATE          = "unknownState";
  public static final String UNKNOWN_TRANSITION     = "unknownTransition";
  /**
   *  What' the state of the finite state machine
   */
  private String currentStateMachine;
  private String currentState;
  /**
   *  What was the last state and transition
   */
  private String lastStateMachine;
  private String lastState;
  private String lastTransition;
  /**
   *  How many state transitions since this object was created
   */
  private int numTransitions;
  /**
   * When was the last transition
   */
  private Date lastTransitionTime;

  /**
   * Stack of saved state machine contexts
   */
  private Stack stateMachineStack = new Stack();

  /**
   * Context to allow stateMachine Stack
   */
  class StateMachineContext {
    /**
     * Records one pushed context: the machine name and state that were current at the push.
     */
    String stateMachineName;
    String stateMachineState;

    public StateMachineContext(String stateMachine, String state) { 
       this.stateMachineName = stateMachine;
       this.stateMachineState = state;
    }
  }

  /**
   * Class constructor
   */
  public LocalStateInfo() {
    // Everything starts at the unknown markers. The time is the creation time until the first
    // transition.
    currentState  = UNKNOWN_STATE;
    lastState = UNKNOWN_STATE;
    lastTransition  = UNKNOWN_TRANSITION;
    numTransitions = 0;
    lastTransitionTime = new Date();
    currentStateMachine = UNKNOWN_STATE_MACHINE;
    lastStateMachine   = UNKNOWN_STATE_MACHINE;
  }

  /**
   * Reset contents of state information
   */
  public synchronized void setCurrentState(String stateMachine, String state, String transition) {
    // A transition named "Default" or a target state "nil" leaves the current and last values
    // untouched but still counts and updates the time. For example, with current state "A", a call
    // with state "nil" keeps "A" and adds 1 to numTransitions. A null state or transition throws
    // NullPointerException.
    if ((transition.compareTo("Default")       != 0) &&
        (state.compareTo("nil")                != 0)) {
             lastStateMachine       = currentStateMachine;
             currentStateMachine    = stateMachine;
             lastState = currentState;
             currentState = state;
             lastTransition = transition;
    }
    numTransitions++;
    lastTransitionTime = new Date();
  }

  /**
   * Save the present state in a stack so it can be
   * restored later.
   */
   public synchronized void pushStackState(String stateMachine, String state, String transition) {
      // Saves the context that was current before the call, not the incoming one. Unlike
      // setCurrentState, push and pop do not update lastTransitionTime.
      StateMachineContext smc = new StateMachineContext(currentStateMachine,  currentState);
      stateMachineStack.push(smc);
      lastStateMachine = currentStateMachine;
      lastState = currentState;
      currentStateMachine = stateMachine;
      currentState = state;
      lastTransition = transition;
      numTransitions++;
   }

  /**
   * Restore the present state to the state recorded in the
   * top of the stack.
   */
   public synchronized void popStackState(String transition) {
      lastStateMachine = currentStateMachine;
      lastState = currentState;
      lastTransition = transition;
      // Popping an empty stack is not an error: the current values fall back to the unknown
      // markers. For example, push(M2, "s", t) from (M1, "a") and then a pop gives current (M1,
      // "a"), last (M2, "s"), and 2 more transitions.
      if (stateMachineStack.empty()) {
         currentStateMachine = UNKNOWN_STATE_MACHINE;
         currentState = UNKNOWN_STATE;
      }
      else {
           StateMachineContext smc = (StateMachineContext) stateMachineStack.pop();
           currentStateMachine = smc.stateMachineName;
           currentState = smc.stateMachineState;
      }
      numTransitions++;
   }

   /**
    *  Get current state machine string
    */
   public String getCurrentStateMachine() {
     return currentStateMachine;
   }

   /**
    *  Get last state machine string
    */
   public String getLastStateMachine() {
     return lastStateMachine;
   }

   /**
    *  Get current state string
    */
   public String getCurrentState() {
     return currentState;
   }

   /**
    *  Get last state string
    */
   public String getLastState() {
     return lastState;
   }

   /**
    *  Get last transition string
    */
   public String getLastTransition() {
     return lastTransition;
   }

   /**
    *  Get number of transitions
    */
   public int getNumTransitions() {
     return numTransitions;
   }

   /**
    *  Get string time of last transition string
    */

   public String getTimeLastValidTransition() {
    // Formats in GMT with a SHORT date and FULL time style. getLocalStateInfoData uses a LONG time
    // style, so the two strings differ in form. The time also moves on "Default" or "nil"
    // transitions.
    DateFormat fullDate = DateFormat.getDateTimeInstance (DateFormat.SHORT, DateFormat.FULL);
    fullDate.setTimeZone(TimeZone.getTimeZone("GMT"));
    return fullDate.format(lastTransitionTime);
   }


   /**
    * get local state information as a separate data object.
    */
   public synchronized LocalStateInfoData getLocalStateInfoData() {
    DateFormat fullDate = DateFormat.getDateTimeInstance (DateFormat.SHORT, DateFormat.LONG);
    fullDate.setTimeZone(TimeZone.getTimeZone("GMT"));
    return new LocalStateInfoData(lastState,
                                  currentState,
                                  lastTransition, numTransitions,
                                  fullDate.format(lastTransitionTime),
                                  currentStateMachine,
                                  lastStateMachine);
   }
  
}
