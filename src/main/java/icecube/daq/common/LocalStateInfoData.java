/*
 * Holds one immutable, serializable snapshot of a component's state: every field is set once by
 * the constructor and only read back through getters. LocalStateInfo.getLocalStateInfoData builds
 * it, and the command bean hands it out as its StateInfo attribute through the MBean server.
 */
package icecube.daq.common;

import java.io.Serializable;

/**
 * A snapshot of a component's state information, as made by LocalStateInfo.
 */
public class LocalStateInfoData implements Serializable {
  private final String lastState;
  private final String currentState;
  private final String lastTransition;
  /**
   * Counts every transition recorded, including ones that leave the state unchanged; in
   * LocalStateInfoTest, the "Default" and "nil" calls still raise it to 3.
   */
  private final int    numTransitions;
  private final String timeLastTransition;
  private final String currentStateMachine;
  private final String lastStateMachine;

  /**
   * Values are stored as given, with no checks, so any of them may be null.
   */
  public LocalStateInfoData(String lastState,
                            String currentState,
                            String lastTransition,
                            int    numTransitions,
                            String timeLastTransition,
                            String currentStateMachine,
                            String lastStateMachine) {
    this.lastState           = lastState;
    this.currentState        = currentState;
    this.lastTransition      = lastTransition;
    this.numTransitions      = numTransitions;
    this.timeLastTransition  = timeLastTransition;
    this.currentStateMachine = currentStateMachine;
    this.lastStateMachine    = lastStateMachine;
  }

  public String getLastState() {
    return lastState;
  }

  public String getCurrentState() {
    return currentState;
  }

  public String getLastTransition() {
    return lastTransition;
  }

  public int getNumTransitions() {
    return numTransitions;
  }

  public String getTimeLastTransition() {
    return timeLastTransition;
  }

  public String getCurrentStateMachine() {
    return currentStateMachine;
  }

  public String getLastStateMachine() {
    return lastStateMachine;
  }
}
