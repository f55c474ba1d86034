/*
 * Copies an item's selection state into the frame's controller: a SELECTED event passes true to
 * setSecondOption, and any other state change passes false.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SecondOptionListener implements ItemListener {

    final SimulatorFrame popup;

    SecondOptionListener(SimulatorFrame popup)
	{
		this.popup = popup;
	}

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
	{
		if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
			popup.controller.setSecondOption(true);
		} else {
			popup.controller.setSecondOption(false);
		}
	}

}
