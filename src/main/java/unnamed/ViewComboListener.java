/*
 * Handles user choices in the view combo. It saves the current state on the view selector before
 * applying the new view, so a later undo can return to it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Wybór widoku z listy "Co prezentujemy" (zmiana programowa jest pomijana)
 */
class ViewComboListener implements ActionListener {

    final StatusModule owner;

    ViewComboListener(StatusModule owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Skips changes made while owner.updatingCombo is set and events with no selection.
        if (owner.updatingCombo || owner.viewCombo.getSelectedIndex() < 0) {
            return;
        }
        ViewType mode = owner.viewModes[owner.viewCombo.getSelectedIndex()];
        // The snapshot is pushed before applyView, so it records the view being left.
        owner.viewSelector.push(new NodeSnapshot(owner, mode));
        owner.updateViewButton();
        owner.applyView(mode, null);
    }
}
