/*
 * Checks every city box; CityTab.setAllSelected refreshes the count label within the same call.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CitySelectAllListener implements ActionListener {

	final CityTab panel;

	CitySelectAllListener(CityTab panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.setAllSelected(true);
	}
}
