/*
 * Swing panel that runs one personalisation at a time. The list button opens a card selection
 * dialog, fills the chosen card into the print template and shows it as a preview; the personalise
 * button then prints it and reports the card as issued through the service. The selection field
 * links the two steps, and the personalise button is enabled only while a filled selection is
 * held. setService must be called before either button is used.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import unnamed.AbsoluteLayout;
import unnamed.Anchor;
import unnamed.ComponentConstraints;
import unnamed.Extent;
import unnamed.Margin;

/**
 * Główny panel: stan połączenia z serwerem floty, wybór karty z listy, podgląd wydruku, personalizacja.
 */
public class MainPanel extends JPanel {

	private PersonalisationService service;
	/**
	 * Set only after the template has been filled and cleared after a successful personalisation;
	 * a failed personalisation keeps it, so the user can try again.
	 */
	private SelectedCard selection = null;

	private final JLabel statusLabel = new JLabel();
	private final JTextArea printText = new JTextArea();
	private final JButton listButton = new JButton("Lista kart do wydania...");
	private final JButton personaliseButton = new JButton("Personalizuj kartę");

	public MainPanel() {
		setLayout(new AbsoluteLayout());
		add(statusLabel, new ComponentConstraints(new Margin(12, 12, 100), new Anchor(12, 24, 10, 10)));
		add(new JScrollPane(printText), new ComponentConstraints(new Margin(12, 12, 100), new Margin(44, 54, 100)));
		add(listButton, new ComponentConstraints(new Anchor(12, 10, 10), new Extent(12, 10, 10)));
		add(personaliseButton, new ComponentConstraints(new Extent(12, 10, 10), new Extent(12, 10, 10)));
		printText.setEditable(false);
		printText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		personaliseButton.setEnabled(false);
		listButton.addActionListener(evt -> onList());
		personaliseButton.addActionListener(evt -> onPersonalise());
		setSize(600, 400);
	}

	public void setService(PersonalisationService service) {
		this.service = service;
	}

	void showStatus(String text, boolean ok) {
		statusLabel.setText(text);
		statusLabel.setForeground(ok ? new Color(0, 128, 64) : Color.RED);
	}

	public void showError(Component parent, String message, Exception ex) {
		JOptionPane.showMessageDialog(parent, message + "\n" + ex.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
	}

	public void showMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, "PC-Flota", JOptionPane.INFORMATION_MESSAGE);
	}

	void onList() {
		SelectedCard selected = CardSelectionPanel.createDialog(service, this).showAndGetSelection();
		if (selected == null) {
			return;
		}
		try {
			// A template error leaves the earlier selection and preview untouched, because
			// selection is assigned only after this line succeeds.
			printText.setText(service.fillTemplate(selected.cardData));
		} catch (ServiceException ex) {
			showError(this, "Błąd szablonu wydruku", ex);
			return;
		}
		selection = selected;
		personaliseButton.setEnabled(true);
	}

	void onPersonalise() {
		try {
			service.personalise(selection.cardId, selection.cardData);
		} catch (ServiceException ex) {
			showError(this, "Personalizacja karty nie powiodła się", ex);
			return;
		}
		// The row is removed from the owner's list before the selection is dropped, because the
		// owner and row index are read from the selection.
		selection.owner.removeCardRow(selection.rowIndex, selection.cardId);
		showMessage(this, "Karta " + selection.cardData.cardNumber + " została spersonalizowana.");
		selection = null;
		printText.setText("");
		personaliseButton.setEnabled(false);
	}
}
