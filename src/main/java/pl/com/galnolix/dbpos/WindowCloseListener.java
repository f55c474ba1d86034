/*
 * Ends the whole application when the configuration window is closed. Minimising it does nothing.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final ConnectionConfigDialog owner;

    WindowCloseListener(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // closeApplication hides the frame and calls System.exit(0).
        owner.closeApplication();
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }
}
