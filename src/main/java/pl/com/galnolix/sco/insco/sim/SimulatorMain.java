/*
 * Takes the host and port from the first two arguments, then builds the simulator window and its
 * log window on the event dispatch thread.
 */
package pl.com.galnolix.sco.insco.sim;

import javax.swing.SwingUtilities;

// start: java pl.com.galnolix.sco.insco.sim.SimulatorMain <host> <port>
public class SimulatorMain {

    public static void main(String[] args) {
        SimulatorController controller = new SimulatorController(args[0], Integer.parseInt(args[1]));
        SwingUtilities.invokeLater(() -> new SimulatorFrame(controller, new ApiConnection(controller)).setVisible(true));
    }
}
