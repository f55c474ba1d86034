/*
 * Forwards every action event to the owning dialog's handleClick and ignores the event's details.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClickListener implements ActionListener {

	private final AppDialog owner;

	ClickListener(AppDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.handleClick();
	}
}
