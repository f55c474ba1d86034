/*
 * Unchecks every city box; CityTab.setAllSelected also refreshes the count label, so no extra call
 * is needed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CityDeselectAllListener implements ActionListener {

	final CityTab panel;

	CityDeselectAllListener(CityTab panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.setAllSelected(false);
	}
}
