/*
 * Forwards each action event it receives, unchanged, to the card selection panel's onSelect
 * handler.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectListener implements ActionListener {
	private final CardSelectionPanel panel;

	SelectListener(CardSelectionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		panel.onSelect(evt);
	}
}
