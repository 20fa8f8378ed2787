/*
 * Interface with a single no-argument activate() method that returns nothing.
 */
package icecube.daq.common;

public interface CmdInterfaceControl {

    public void activate();
}
