/*
 * Moves focus from the address field by key: Up goes back to the type combo, and Down or Enter
 * moves on to the password field.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FieldNavigationKeyListener extends KeyAdapter {
    final ConnectionConfigDialog owner;

    FieldNavigationKeyListener(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Any other key is ignored.
        switch (e.getKeyCode()) {

            case KeyEvent.VK_UP:
                owner.dbTypeCombo.requestFocusInWindow();
                break;
            case KeyEvent.VK_DOWN:
                owner.passwordField.requestFocusInWindow();
                break;
            case KeyEvent.VK_ENTER:
                owner.passwordField.requestFocusInWindow();
                break;
        }
    }
}
