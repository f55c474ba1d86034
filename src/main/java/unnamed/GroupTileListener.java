/*
 * When the tile is clicked, opens the shop view for the group's shops through DrillDown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Kliknięcie kafelka grupy: sklepy grupy
 */
class GroupTileListener implements ActionListener {

    final StatusModule owner;
    final ArrayList shopIds;

    GroupTileListener(StatusModule owner, ArrayList shopIds) {
        this.owner = owner;
        this.shopIds = shopIds;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes a copy of the list, so later changes to the group's own list do not reach the
        // opened view.
        DrillDown.show(owner, ViewType.SHOP_FROM_GROUPS, new ArrayList(shopIds));
    }
}
