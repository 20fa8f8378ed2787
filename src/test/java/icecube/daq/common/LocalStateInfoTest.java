/*
 * Checks how LocalStateInfo records transitions in its snapshot: plain state changes, transitions
 * that leave the state alone, and a stack that saves and restores the machine and state.
 */
package icecube.daq.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalStateInfoTest {

    private static void assertState(LocalStateInfoData data, String machine,
                                    String state, String lastMachine,
                                    String lastState, String transition,
                                    int transitions) {
        assertEquals(machine, data.getCurrentStateMachine());
        assertEquals(state, data.getCurrentState());
        assertEquals(lastMachine, data.getLastStateMachine());
        assertEquals(lastState, data.getLastState());
        assertEquals(transition, data.getLastTransition());
        assertEquals(transitions, data.getNumTransitions());
    }

    @Test
    public void transitionsExceptDefaultAndNilMoveTheState() {
        LocalStateInfo info = new LocalStateInfo();
        // Trace: t1 moves to A. The "Default" transition and the "nil" target leave state A, the
        // unknown last state and last transition t1 untouched, yet all three calls count, giving
        // 3.
        info.setCurrentState("M1", "A", "t1");
        info.setCurrentState("M1", "B", "Default");
        info.setCurrentState("M1", "nil", "t2");
        assertState(info.getLocalStateInfoData(), "M1", "A",
                    LocalStateInfo.UNKNOWN_STATE_MACHINE,
                    LocalStateInfo.UNKNOWN_STATE, "t1", 3);
        assertEquals(info.getCurrentState(),
                     info.getLocalStateInfoData().getCurrentState());
    }

    @Test
    public void pushAndPopSaveAndRestoreTheContext() {
        LocalStateInfo info = new LocalStateInfo();
        info.setCurrentState("M1", "a", "t1");
        // The push saves M1/a as the last context and makes M2/s current.
        info.pushStackState("M2", "s", "t2");
        assertState(info.getLocalStateInfoData(), "M2", "s", "M1", "a", "t2", 2);
        // The pop restores M1/a and records the popped M2/s as last.
        info.popStackState("t3");
        assertState(info.getLocalStateInfoData(), "M1", "a", "M2", "s", "t3", 3);
        // Popping with nothing saved gives the unknown machine and state; the count still rises to
        // 4.
        info.popStackState("t4");
        assertState(info.getLocalStateInfoData(),
                    LocalStateInfo.UNKNOWN_STATE_MACHINE,
                    LocalStateInfo.UNKNOWN_STATE, "M1", "a", "t4", 4);
    }
}
