/*
 * Refreshes the city tab's checked-count label each time one of its checkboxes is clicked.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CityCheckListener implements ActionListener {

	final CityTab panel;

	CityCheckListener(CityTab panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.updateSummary();
	}
}
