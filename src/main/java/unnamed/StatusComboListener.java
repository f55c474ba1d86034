/*
 * Reacts to the status combo by setting the preview's connection time and status and recoloring
 * the panel's color buttons for that status. It remembers the last item, so a repeated selection
 * of the same item does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class StatusComboListener implements ActionListener {
    
    Object selected;
    final ConfigTilePanel owner;

    StatusComboListener(ConfigTilePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = ((JComboBox) e.getSource()).getSelectedItem();
        // change is true when the item equals the previous one. On the first event selected is
        // null, so the body always runs.
        boolean change = obj.equals(selected);
        selected = obj;
        if (!change) {
            String str = (String) obj;
            // These strings must match the combo items added in ConfigTilePanel.getComponent,
            // otherwise no branch matches and only a repaint happens.
            if (str.equalsIgnoreCase("Połączony")) {
                // Passes DateUtils.now() with offset 1 applied as the preview's connection time.
                owner.preview.setConnectionTime(DateUtils.now().withOffset(1));
                owner.preview.setStatus(StatusLevel.OK);
                owner.updateColors(StatusLevel.OK);
            } else if (str.equalsIgnoreCase("Rozłączony")) {
                DateTimeValue dt = DateUtils.now();
                dt.addOffset(2);
                owner.preview.setConnectionTime(dt);

                owner.preview.setStatus(StatusLevel.ERROR);
                owner.updateColors(StatusLevel.ERROR);
            } else if (str.equalsIgnoreCase("Źle skonfigurowany")) {
                // The misconfigured state has no connection time.
                owner.preview.setConnectionTime((DateTimeValue) null);

                owner.preview.setStatus(StatusLevel.MISSCONFIGURED);
                owner.updateColors(StatusLevel.MISSCONFIGURED);
            }
            owner.preview.repaint();
            owner.preview.revalidate();
        }
    }
}
