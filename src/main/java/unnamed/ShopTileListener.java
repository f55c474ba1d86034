/*
 * Handles a click on a shop tile. For an enabled tile it opens the POS_FROM_SHOP drill-down,
 * passing the shop's code as the only child.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Kliknięcie kafelka sklepu: kasy sklepu (sklep z magazynem)
 */
class ShopTileListener implements ActionListener {

    final StatusModule owner;
    final Integer shopCode;
    final boolean enabled;

    ShopTileListener(StatusModule owner, Integer shopCode, boolean enabled) {
        this.owner = owner;
        this.shopCode = shopCode;
        this.enabled = enabled;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A disabled tile still receives clicks, but they do nothing.
        if (!enabled) {
            return;
        }
        // The drill-down takes a list of child keys, here only this shop's code.
        ArrayList children = new ArrayList();
        children.add(shopCode);
        DrillDown.show(owner, ViewType.POS_FROM_SHOP, children);
    }
}
