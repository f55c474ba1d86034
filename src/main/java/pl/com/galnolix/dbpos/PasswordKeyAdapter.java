package pl.com.galnolix.dbpos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key navigation for the connection dialog: Up focuses the password field. Down and Enter go to
 * the connect button in PCM mode and to the operation combo otherwise, depending on pcmMode at the
 * moment the key is released.
 */
class PasswordKeyAdapter extends KeyAdapter {
    final ConnectionConfigDialog owner;

    PasswordKeyAdapter(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {

            case KeyEvent.VK_UP:
                owner.passwordField.requestFocusInWindow();
                break;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_ENTER:
                if (owner.pcmMode) {
                    owner.connectButton.requestFocusInWindow();
                } else {
                    owner.operationCombo.requestFocusInWindow();
                }
                break;
        }
    }
}
