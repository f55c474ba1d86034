/*
 * Keeps the server tabs in step with the count spinner: each change copies the count into the
 * panel, clears the tab panel (refreshServerTabs only appends), then rebuilds and redraws it.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ServerCountListener implements ChangeListener {
    final ServerSettingsPanel settingsPanel;

    ServerCountListener(ServerSettingsPanel panel) {
        settingsPanel = panel;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        settingsPanel.serverCount = (Integer) settingsPanel.serverCountSpinner.getValue();

        settingsPanel.serverTabsPanel.removeAll();
        settingsPanel.refreshServerTabs();
        settingsPanel.serverTabsPanel.repaint();
        settingsPanel.serverTabsPanel.revalidate();
    }
}
