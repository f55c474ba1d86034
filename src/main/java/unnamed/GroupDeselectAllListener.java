/*
 * Unchecks every group box, then refreshes the count label itself, because GroupTab.setAllSelected
 * does not.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupDeselectAllListener implements ActionListener {

	final GroupTab panel;

	GroupDeselectAllListener(GroupTab panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.setAllSelected(false);
		panel.updateSummary();
	}
}
