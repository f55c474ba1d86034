/*
 * When the database list dialog closes, saves the chosen database through the owner dialog: as a
 * new database configuration in PCM mode, otherwise through the normal configuration save.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//--- po zamknieciu listy baz zapisuje wybrana baze
class DatabaseDialogWindowListener extends WindowAdapter {
    final ConnectionConfigDialog owner;

    DatabaseDialogWindowListener(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        if (owner.pcmMode) {
            owner.saveNewDatabaseConfig();
        } else {
            owner.saveConfig();
        }
    }
}
