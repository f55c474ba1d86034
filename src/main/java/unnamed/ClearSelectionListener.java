/*
 * Clears the active filter when pressed. It drops the module's filter state, resets the label,
 * disables the clear button and refreshes both tile panels.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearSelectionListener implements ActionListener {

    final StatusModule owner;

    ClearSelectionListener(StatusModule _statusModule) {
        this.owner = _statusModule;
    }

    public void actionPerformed(ActionEvent _actionEvent) {
        owner.filterState = null;
        owner.filterLabel.setText("Brak");

        //wylaczenie przycisku czyszczenia wybranan
        owner.clearFilterButton.setEnabled(false);

        //odnowienie zawartosc panelu POSow i SKLEPOW
        owner.refreshAll();
    }
}
