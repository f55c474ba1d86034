/*
 * Handles a click on the warehouse-changed notice. Through the module reached via the
 * RestartNotifier and its loader, it shows a message that a restart is required.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WarehouseChangedListener implements ActionListener {

    final RestartNotifier owner;

    WarehouseChangedListener(RestartNotifier _restartNotifier) {
        super();
        this.owner = _restartNotifier;
    }

    public void actionPerformed(ActionEvent _actionEvent) {
        owner.owner.module.dialogs.showMessage("Konieczny restart programu SCStatus",
            "Na jednej z kas zosta\u0142 zmieniony magazyn. " +
            "Do poprawnej pracy konieczny jest restart programu."
        );
    }

}
