/*
 * Refreshes the group tab's checked-count label each time one of its checkboxes is clicked.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupChangeListener implements ActionListener {

	final GroupTab panel;

	GroupChangeListener(GroupTab panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.updateSummary();
	}
}
