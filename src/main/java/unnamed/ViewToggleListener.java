/*
 * Goes back one view step using the owner's view selector.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Powrót do poprzedniego widoku
 */
class ViewToggleListener implements ActionListener {

    final StatusModule owner;

    ViewToggleListener(StatusModule owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The undo runs first so that the combo, the button state and the refresh all see the
        // restored view.
        owner.viewSelector.undo();
        owner.selectViewCombo();
        owner.updateViewButton();
        owner.refreshAll();
    }
}
