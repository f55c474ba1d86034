/*
 * Modal dialog that lists cards fetched from a PersonalisationService, shared as one lazily built
 * instance. createDialog builds it and loads the cards once. showAndGetSelection blocks while the
 * dialog is visible and returns whatever onSelect or onCancel left in selection. The reload button
 * and Enter in the search field both reload the list with the trimmed search text. Choosing a row
 * fetches that card's details and turns them into print data, and the caller can later drop the
 * handled card with removeCardRow.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import unnamed.AbsoluteLayout;
import unnamed.Anchor;
import unnamed.CardDetails;
import unnamed.CardHolder;
import unnamed.CardPrintData;
import unnamed.CardResponse;
import unnamed.ComponentConstraints;
import unnamed.Extent;
import unnamed.Margin;

public class CardSelectionPanel extends JPanel {

	private JDialog dialog = null;
	/**
	 * Single shared panel and dialog; once built, later createDialog calls reuse it.
	 */
	private static CardSelectionPanel instance = null;
	
	private final ImageIcon reloadIcon;
	private PersonalisationService cardService = null;
	private MainPanel parentPanel;
	
	private JTable table;
	private JScrollPane tableScroll;
	private JButton selectButton;
	private JButton cancelButton;

	private CardTableModel tableModel;

	private JButton reloadButton;

	/**
	 * Result of the current showing; null means the dialog was cancelled or closed.
	 */
	private SelectedCard selection = null;

	private JTextArea infoText;

	private JScrollPane infoScroll;

	private JTextField searchField;
	
	public CardSelectionPanel() {
		// The icon is loaded from the classpath before the components that use it are built.
		final URL reloadIconUrl = this.getClass().getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/reload.png");
	    reloadIcon = new ImageIcon(reloadIconUrl);
		initComponents();
	}

	/**
	 * Uses an absolute layout whose numeric constraints place each component in the 547×364 panel;
	 * the dialog later copies that size.
	 */
	private void initComponents() {
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setLayout(new AbsoluteLayout());
		add(getSelectButton(), new ComponentConstraints(new Anchor(185, 10, 10), new Extent(12, 50, 189)));
		add(getCancelButton(), new ComponentConstraints(new Anchor(272, 10, 10), new Extent(12, 50, 189)));
		add(getInfoScroll(), new ComponentConstraints(new Margin(63, 12, 22), new Anchor(11, 63, 10, 10)));
		add(getTableScroll(), new ComponentConstraints(new Margin(11, 12, 22), new Margin(80, 42, 26, 403)));
		add(getReloadButton(), new ComponentConstraints(new Anchor(11, 46, 10, 10), new Anchor(12, 62, 74, 467)));
		add(new JLabel("Szukaj:"), new ComponentConstraints(new Anchor(11, 10, 10), new Extent(17, 10, 10)));
		add(getSearchField(), new ComponentConstraints(new Anchor(64, 112, 10, 10), new Extent(15, 10, 10)));
		setSize(547, 364);
	}

	private JScrollPane getInfoScroll() {
		if (infoScroll == null) {
			infoScroll = new JScrollPane();
			infoScroll.setViewportView(getInfoText());
		}
		return infoScroll;
	}

	/**
	 * Read-only, transparent, unfocusable and word-wrapped text that explains which cards appear
	 * in the list.
	 */
	private JTextArea getInfoText() {
		if (infoText == null) {
			infoText = new JTextArea();
			infoText.setEditable(false);
			infoText.setFont(new Font("Dialog", Font.ITALIC, 12));
			infoText.setForeground(new Color(0, 128, 64));
			infoText.setLineWrap(true);
			infoText.setText("Na liście pojawią się karty, które zostały zamówione przez klienta na stronie WWW, zostały powiązane z umową przez administratora i nie mają jeszcze nadanego numeru.");
			infoText.setWrapStyleWord(true);
			infoText.setOpaque(false);
			infoText.setAutoscrolls(false);
			infoText.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
			infoText.setFocusable(false);			
		}
		return infoText;
	}


	private JTextField getSearchField() {
		if (searchField == null) {
			searchField = new JTextField();
			searchField.setToolTipText("Szukaj w liście kart (Enter)");
			// Enter here triggers the same reload as the reload button, filtered by the typed
			// text.
			searchField.addActionListener(new ReloadListener(this));
		}
		return searchField;
	}

	private JButton getReloadButton() {
		if (reloadButton == null){
			reloadButton = new JButton();
			reloadButton.setIcon(reloadIcon);
			reloadButton.setOpaque(true);
			reloadButton.addActionListener(new ReloadListener(this));
		}
		return reloadButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null){
			cancelButton = new JButton();
			cancelButton.setText("Anuluj");
			cancelButton.addActionListener(new CancelListener(this));
		}
		return cancelButton;
	}

	private JButton getSelectButton() {
		if (selectButton == null){
			selectButton = new JButton();
			selectButton.setText("Wybierz");
			selectButton.addActionListener(new SelectListener(this));
		}
		return selectButton;
	}

	private JScrollPane getTableScroll() {
		if (tableScroll == null){
			tableScroll = new JScrollPane();
			tableScroll.setViewportView(getTable());
		}
		return tableScroll;
	}

	/**
	 * The row sorter lets users reorder rows, so view indices can differ from model indices;
	 * onSelect converts between them.
	 */
	private JTable getTable() {
		if (table == null){
			table = new JTable();
			table.setAutoCreateRowSorter(true);
			tableModel = new CardTableModel();
			table.setModel( tableModel );
		}
		return table;
	}


	/**
	 * The arguments are used only on the first call; later calls return the existing dialog with
	 * its original service and panel, and do not reload.
	 */
	static CardSelectionPanel createDialog(PersonalisationService cardService, MainPanel mainPanel) {
		if ( instance == null ) {
			instance = new CardSelectionPanel();
			instance.dialog = new JDialog();
			instance.dialog.add(instance);
			instance.dialog.setModal(true);
			instance.dialog.setTitle("Lista kart do wydania");
			instance.dialog.setSize( instance.getSize() );
			instance.dialog.setLocationRelativeTo(null);
			
			instance.cardService = cardService;
			instance.parentPanel = mainPanel;
			instance.loadCards();
		}
		return instance;
	}

	/**
	 * The dialog is modal, so setVisible(true) blocks until onSelect or onCancel hides it;
	 * resetting selection first makes closing the window return null.
	 */
	SelectedCard showAndGetSelection() {
		selection = null;
		dialog.setVisible(true);
		return selection;
	}

	/**
	 * Lets the caller drop a handled card from the list; the model matches it by id.
	 */
	void removeCardRow(int rowIndex, String cardId) {
		tableModel.removeCard(rowIndex, cardId);
		getTable().revalidate();
	}

	
	/**
	 * On a ServiceException an error is shown and the table keeps its previous rows.
	 */
	private void loadCards() {
    	try {
			Card[] cards = cardService.findCards(getSearchField().getText().trim());
			tableModel.setCards(cards);
			getTable().revalidate();
			getTable().repaint();
    	} catch ( ServiceException ex ) {
			parentPanel.showError(this, "Błąd odczytu danych z serwera floty", ex);
    	}
	}

	
	final void onCancel(ActionEvent evt) {
		selection = null;
		dialog.setVisible( false );
	}

	final void onSelect(ActionEvent evt) {
		int selRow = getTable().getSelectedRow();
		// -1 means no row is selected; a message is shown and the dialog stays open.
		if ( selRow == -1 ) {
			parentPanel.showMessage(this, "Musisz wskazać kartę");
		} else {
			// Converts the sorted view row to the model row so that the right card is read.
			final int modelRow = getTable().convertRowIndexToModel( selRow );
			Card card = tableModel.getCard(modelRow);
			CardResponse details;
			try {
				details = cardService.getCardDetails( card.getId() );
			} catch ( ServiceException ex ) {
				// If the details cannot be fetched, the error is shown and the dialog stays open
				// with no selection set.
				parentPanel.showError(this, "Błąd podczas pobierania szczegółowych danych karty z serwera floty.", ex);
				return;
			}
			CardHolder cardHolder = details.getCardHolder();
			CardDetails cardDetail = details.getCardDetails();
			
			CardPrintData printData = new CardPrintData();
			printData.cardNumber = cardDetail.getCardNumber();
			printData.expiryDate = cardDetail.getExpiryDate();
			printData.holderName = cardHolder.getName();
			printData.registrationNumber = cardDetail.getRegistrationNumber();
			printData.driverName = cardDetail.getDriverName();
			printData.clientName = cardDetail.getClientName();
			printData.clientShortName = cardDetail.getClientShortName();
			printData.taxNumber = cardDetail.getTaxNumber();
			printData.statisticalNumber = cardDetail.getStatisticalNumber();
			printData.clientCode = cardDetail.getClientCode();
			printData.street = cardDetail.getStreet();
			printData.city = cardDetail.getCity();
			printData.postalCode = cardDetail.getPostalCode();
			// The country code is fixed rather than taken from the card details.
			printData.countryCode = "PL";
			printData.fleetName = cardDetail.getFleetName();
			printData.cardType = cardDetail.getCardType();
			printData.limitAmount = cardDetail.getLimitAmount();
			printData.limitPeriod = cardDetail.getLimitPeriod();
			printData.allowedProducts = cardDetail.getAllowedProducts();
			
			// Keeps the model row and the id so the caller can later remove this card through
			// removeCardRow.
			selection = new SelectedCard(this, modelRow, card.getId(), printData );
			
			dialog.setVisible( false );
		}
	}
	

	final void onReload(ActionEvent evt) {
		loadCards();
	}


	
}
