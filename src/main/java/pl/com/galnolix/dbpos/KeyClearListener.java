/*
 * Clears the key file path and restores the key label's default text and black colour, undoing
 * what validateKey displays.
 */
package pl.com.galnolix.dbpos;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyClearListener implements ActionListener {
    final ConnectionConfigDialog owner;

    KeyClearListener(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // keyValidator keeps its loaded state, but checkLicense treats the blank path as no key.
        owner.keyFileField.setText("");
        owner.serialKeyLabel.setForeground(Color.black);
        owner.serialKeyLabel.setText(MessagesBundle.getInstance().getString("TDbposMainFrame.Klucz_serializacyjny"));
    }
}
