/*
 * Handles a menu action by asking the personalisation service to print the template. It then tells
 * the user through the main panel either that the template was sent or which service error
 * occurred.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu serwisowe "Drukuj szablon wydruku": wysyła szablon wydruku na drukarkę.
 */
class Worker implements ActionListener {
	private final PersonalisationService service;
	private final MainPanel mainPanel;

	Worker(TMainEntryPCPerso main, PersonalisationService service, MainPanel mainPanel) {
		this.service = service;
		this.mainPanel = mainPanel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			service.printTemplate();
		} catch (ServiceException ex) {
			mainPanel.showError(mainPanel, "Błąd wydruku szablonu", ex);
			// Returning here keeps the success message from appearing after an error.
			return;
		}
		mainPanel.showMessage(mainPanel, "Szablon wydruku został wysłany do drukarki.");
	}
}
