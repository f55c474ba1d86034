/*
 * Makes the frame's client component follow a toggle: a SELECTED event shows it, and any other
 * state change hides it.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PanelVisibilityListener implements ItemListener {

    final SimulatorFrame popup;

    PanelVisibilityListener(SimulatorFrame popup)
	{
		this.popup = popup;
	}

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
	{
		if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
			popup.client.setVisible(true);
		} else {
			popup.client.setVisible(false);
		}
	}

}
