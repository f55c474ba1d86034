/*
 * Key listener that moves focus to the register number spinner when Enter is released, so the user
 * can go on without the mouse; other keys are ignored.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class WidgetEnterFocusAdapter extends KeyAdapter {
    final ConnectionConfigDialog owner;

    WidgetEnterFocusAdapter(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {

            case KeyEvent.VK_ENTER:
                owner.registerNumberSpinner.requestFocusInWindow();
                break;
        }
    }
}
