/*
 * Connect button action: copies the spinner model's number, truncated by intValue, into the
 * dialog's registerNumber before calling onConfirm, so confirmation reads the value shown at the
 * moment of the click.
 */
package pl.com.galnolix.dbpos;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SpinnerNumberModel;

//--- przycisk Polacz: zapamietuje numer kasy i uruchamia polaczenie
class SpinnerChangeListener implements ActionListener {

    final ConnectionConfigDialog owner;
    final SpinnerNumberModel model;

    SpinnerChangeListener(ConnectionConfigDialog owner, SpinnerNumberModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.registerNumber = model.getNumber().intValue();
        owner.onConfirm();
    }
}
