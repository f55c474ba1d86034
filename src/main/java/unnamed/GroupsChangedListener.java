/*
 * Handles a click on the groups-changed notice. Through the module reached via the RestartNotifier
 * and its loader, it shows a message that group changes cannot be displayed without restarting.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupsChangedListener implements ActionListener {

    final RestartNotifier owner;

    GroupsChangedListener(RestartNotifier _restartNotifier) {
        super();
        this.owner = _restartNotifier;
    }

    public void actionPerformed(ActionEvent _actionEvent) {
        owner.owner.module.dialogs.showMessage("Konieczny restart programu SCStatus",
            "Grupy sklep\u00f3w zosta\u0142y zmienione. " +
            "Prezentacja zmian nie jest mo\u017cliwa. " +
            "Do poprawnej pracy konieczny jest restart programu."
        );
    }

}
