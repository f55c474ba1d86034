/*
 * Turns the checked boxes of all five tabs into a new FilterSettings when Ok is pressed, then
 * marks the panel as filtered and closes it. Each tab adds one filter only if at least one of its
 * boxes is checked; if none are checked anywhere, the settings hold no filters at all.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

class FilterOkListener implements ActionListener {

	final FilterPanel panel;

	FilterOkListener(FilterPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		try {
			// lets the compiler accept the catch below
			if (false) {
				throw (FilterException) null;
			}
			// A fresh object replaces the previous settings, so earlier filters are dropped rather
			// than merged. The tab fields must already exist, which attach ensures.
			panel.settings = new FilterSettings();
			Set citySet = panel.cityTab.getSelected();
			if (citySet.size() > 0)
				panel.settings.addFilter(
						FilterSettings.createCityFilter(citySet)
				);

			Set groupSet = panel.groupTab.getSelected();
			if (groupSet.size() > 0)
				panel.settings.addFilter(
						FilterSettings.createGroupFilter(groupSet)
				);

			Set posTypeSet = panel.posTypeTab.getSelected();
			if (posTypeSet.size() > 0)
				panel.settings.addFilter(
						FilterSettings.createPosTypeFilter(posTypeSet)
				);

			Set printerSet = panel.printerTab.getSelected();
			if (printerSet.size() > 0)
				panel.settings.addFilter(
						FilterSettings.createPrinterFilter(printerSet)
				);

			Set connectionSet = panel.connectionTab.getSelected();
			if (connectionSet.size() > 0)
				panel.settings.addFilter(
						FilterSettings.createConnectionFilter(connectionSet)
				);

			panel.filtered = true;
			panel.close(false);
		} catch (FilterException e) {
			e.printStackTrace();
		}
	}
}
