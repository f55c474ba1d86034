/*
 * Turns a keyboard shortcut into a click on the tile panel button with the stored name.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

import pl.com.galnolix.keyboard.KeyHandler;

//obsluga klawiatury
class ButtonKeyHandler implements KeyHandler {

    //nazwa przycisku
    String buttonName = null;

    final StatusTilesPanel owner;

    ButtonKeyHandler(StatusTilesPanel _owner, String _buttonName) {
        super();
        this.owner = _owner;
        this.buttonName = _buttonName;
    }

    @Override
    public boolean handleKey(Component _component, int _eventId, KeyEvent _keyEvent) {
        // The button is looked up by name on every key event rather than held in a field.
        JButton button = owner.findButton(this.buttonName);
        if (button != null) {
            // Only the release event clicks. true is returned for every event id, whether or not a
            // button was found or clicked.
            if (_eventId == KeyEvent.KEY_RELEASED) {
                button.doClick();
            }
        }
        return true;
    }
}
