/*
 * Copies the selection state of an item component into the frame's controller: a SELECTED event
 * passes true to setFirstOption, and any other state change passes false.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FirstOptionListener implements ItemListener {

    final SimulatorFrame popup;

    FirstOptionListener(SimulatorFrame popup)
	{
		this.popup = popup;
	}

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
	{
		if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
			popup.controller.setFirstOption(true);
		} else {
			popup.controller.setFirstOption(false);
		}
	}

}
