/*
 * Reacts to a change in the operation combo: choosing the entry at index 1 sets the register
 * number spinner model to 1, and any other choice leaves the spinner value unchanged.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SpinnerNumberModel;

//--- zmiana rodzaju operacji na bazie: baza demo dostaje kase nr 1
class DbTypeChangeListener implements ActionListener {

    final ConnectionConfigDialog owner;
    final SpinnerNumberModel model;

    DbTypeChangeListener(ConnectionConfigDialog owner, SpinnerNumberModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.operationCombo.getSelectedIndex() == 1) {
            model.setValue(1);
        }
    }
}
