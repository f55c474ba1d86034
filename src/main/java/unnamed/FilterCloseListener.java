/*
 * Closes the filter dialog without building new settings, so the panel's settings and filtered
 * flag keep whatever values they had before.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterCloseListener implements ActionListener {

	final FilterPanel panel;

	FilterCloseListener(FilterPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		try {
			// lets the compiler accept the catch below
			if (false) {
				throw (FilterException) null;
			}
			panel.close(false);
		} catch (FilterException e) {
			e.printStackTrace();
		}
	}
}
