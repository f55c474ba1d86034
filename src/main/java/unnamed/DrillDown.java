package unnamed;

import java.util.ArrayList;

/**
 * Przejście do widoku szczegółowego (kasy sklepu, sklepy grupy) z zapamiętaniem poprzedniego
 */
class DrillDown {

    static void show(StatusModule owner, ViewType mode, ArrayList children) {
        owner.viewSelector.push(new NodeSnapshot(owner, mode, children));
        owner.selectViewCombo();
        owner.updateViewButton();
        owner.applyView(mode, children);
    }
}
