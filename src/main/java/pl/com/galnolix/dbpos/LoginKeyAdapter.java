/*
 * Arrow and Enter navigation for a field of the connection dialog: releasing Up moves focus to the
 * address field, while Down and Enter both move it to the login field. All other keys are ignored.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LoginKeyAdapter extends KeyAdapter {
    final ConnectionConfigDialog owner;

    LoginKeyAdapter(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {

            case KeyEvent.VK_UP:
                owner.addressField.requestFocusInWindow();
                break;
            case KeyEvent.VK_DOWN:
                owner.loginField.requestFocusInWindow();
                break;
            case KeyEvent.VK_ENTER:
                owner.loginField.requestFocusInWindow();
                break;
        }
    }
}
