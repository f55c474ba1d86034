/*
 * Checks every group box, then refreshes the count label itself, since GroupTab.setAllSelected
 * leaves it unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupSelectAllListener implements ActionListener {

	final GroupTab panel;

	GroupSelectAllListener(GroupTab panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.setAllSelected(true);
		panel.updateSummary();
	}
}
