/*
 * Lets the user pick a key file, validates it and shows the validator's error message, if there is
 * one.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyFileChooseListener implements ActionListener {
    final ConnectionConfigDialog owner;

    KeyFileChooseListener(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // If the chooser is cancelled, chooseKeyFile returns null, and that null is passed to
        // validateKey.
        owner.validateKey(owner.chooseKeyFile());
        if (!owner.keyValidator.getErrorMessage().isEmpty()) {
            owner.showMessage(MessagesBundle.getInstance().getString("TDbposMainFrame.Weryfikacja_klucza_serialenc"),
                    owner.keyValidator.getErrorMessage());
        }
    }
}
