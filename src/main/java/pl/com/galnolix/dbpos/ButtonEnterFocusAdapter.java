/*
 * Key listener for the connection dialog: releasing Enter moves keyboard focus to the dialog's
 * connect button, and all other keys are ignored.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ButtonEnterFocusAdapter extends KeyAdapter {
    final ConnectionConfigDialog owner;

    ButtonEnterFocusAdapter(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {

            case KeyEvent.VK_ENTER:
                owner.connectButton.requestFocusInWindow();
                break;
        }
    }
}
