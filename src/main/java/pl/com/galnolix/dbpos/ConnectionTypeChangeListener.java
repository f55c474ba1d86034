/*
 * Updates the login, password, hint and address widgets whenever a type is chosen in the type
 * combo.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectionTypeChangeListener implements ActionListener {

    final ConnectionConfigDialog owner;

    ConnectionTypeChangeListener(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Labels and masking are reset first, so switching away from Sybase restores the defaults.
        // Login, hint and address then follow the new type.
        owner.passwordLabel.setText(MessagesBundle.getInstance().getString("TDbposMainFrame.Haslo_administratora"));
        owner.loginLabel.setText(MessagesBundle.getInstance().getString("TDbposMainFrame.Login_administratora"));
        owner.passwordField.setEchoChar('\u25cf');
        owner.loginField.setText(owner.defaultLogin());
        owner.addressInfoLabel.setText(owner.buildAddressHint());
        owner.addressField.setText(owner.getDefaultAddress());

        if (owner.dbTypeCombo.getSelectedValue() == DbType.SYBASE) {
            owner.loginLabel.setText(MessagesBundle.getInstance().getString("TDbposMainFrame.Nazwa_bazy"));
            owner.passwordLabel.setText(MessagesBundle.getInstance().getString("TDbposMainFrame.Numer_seryjny_bazy"));
            owner.passwordField.setText("");
            // Echo char 0 shows the Sybase serial number as plain text.
            owner.passwordField.setEchoChar((char) 0);
        }
    }
}
