/*
 * Unchecks every box in all five tabs without touching the panel's settings. The city tab is
 * cleared through setAllSelected(false), which also refreshes its count.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterResetListener implements ActionListener {

	final FilterPanel panel;

	FilterResetListener(FilterPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.posTypeTab.clearSelection();
		panel.printerTab.clearSelection();
		panel.groupTab.clearSelection();
		panel.cityTab.setAllSelected(false);
		panel.connectionTab.clearSelection();
	}
}
