/*
 * Key listener that moves focus to the owner dialog's address field when Enter is released; all
 * other keys pass through unhandled.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FocusFieldOnEnterAdapter extends KeyAdapter {
    final ConnectionConfigDialog owner;

    FocusFieldOnEnterAdapter(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {

            case KeyEvent.VK_ENTER:
                owner.addressField.requestFocusInWindow();
                break;
        }
    }
}
