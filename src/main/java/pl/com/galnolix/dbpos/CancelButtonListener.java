/*
 * Closes the configuration frame on cancel by disposing it. Dispose does not fire windowClosing,
 * so WindowCloseListener's exit does not run.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final ConnectionConfigDialog owner;

    CancelButtonListener(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.dispose();
    }
}
