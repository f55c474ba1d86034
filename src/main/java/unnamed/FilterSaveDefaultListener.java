/*
 * Button handler that reads the current selection of each of the five filter tabs into a new
 * FilterSettings and saves it to the filter configuration. It reports success or the failure
 * message in a dialog through the panel's context.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zapis wybranych warunków jako filtra domyślnego (wczytywanego przy starcie programu)
 */
class FilterSaveDefaultListener implements ActionListener {

	final FilterPanel panel;

	FilterSaveDefaultListener(FilterPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		// Filters are added even when their selection is empty. save stores an empty string for
		// them, and loading from configuration drops empty ones again.
		FilterSettings settings = new FilterSettings();
		settings.addFilter(FilterSettings.createCityFilter(panel.cityTab.getSelected()));
		settings.addFilter(FilterSettings.createGroupFilter(panel.groupTab.getSelected()));
		settings.addFilter(FilterSettings.createPosTypeFilter(panel.posTypeTab.getSelected()));
		settings.addFilter(FilterSettings.createPrinterFilter(panel.printerTab.getSelected()));
		settings.addFilter(FilterSettings.createConnectionFilter(panel.connectionTab.getSelected()));
		try {
			settings.save(Config.getFilterConfig());
			panel.context.showInfo("Filtr", "Filtr został zapisany jako domyślny.");
		} catch (ServerStartException e) {
			panel.context.showError("Filtr", e.getMessage(), e);
		}
	}
}
