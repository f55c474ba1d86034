/*
 * Closes the database list dialog by disposing it. The configuration frame stays open.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DatabaseDialogCloseListener implements ActionListener {
    final ConnectionConfigDialog owner;

    DatabaseDialogCloseListener(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.databaseDialog.dispose();
    }
}
