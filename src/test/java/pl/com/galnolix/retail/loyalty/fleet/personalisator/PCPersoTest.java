/*
 * Drives the card personalisation service against a local fleet server loaded from cards.json and
 * a socket printer listener. service() writes a fresh pcperso.conf, wires the service and the
 * recording panel to each other, and initializes, which reports connection status to the panel.
 * Tests then list and search cards, fetch details, personalise, and read back what the printer
 * received in Cp852 and which cards the fleet server recorded as issued. Some tests stop the
 * server or printer first to check the error paths. The dialog test is skipped without a display.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.fleet.FleetServer;
import standin.fleet.PrinterListener;
import unnamed.AppLogger;
import unnamed.CardPrintData;
import unnamed.CardResponse;
import unnamed.ConfigFactory;
import unnamed.ConfigStore;

/** PC-Perso against the fleet-server and printer stand-ins (standin.fleet). */
class PCPersoTest {

	/**
	 * Printer bytes are decoded as Cp852, both from the socket listener and from the file written
	 * for the LPT1 port.
	 */
	private static final Charset CP852 = Charset.forName("Cp852");

	/** MainPanel that records what it would show in a message box. */
	static class RecordingPanel extends MainPanel {
		/**
		 * Collects every message and error the service would show, in order. Errors are stored as
		 * "message: exception message".
		 */
		final List<String> shown = new ArrayList<>();
		/**
		 * Keeps only the last status text; the ok flag is dropped.
		 */
		String status;

		@Override
		void showStatus(String text, boolean ok) {
			status = text;
		}

		@Override
		public void showError(Component parent, String message, Exception ex) {
			shown.add(message + ": " + ex.getMessage());
		}

		@Override
		public void showMessage(Component parent, String message) {
			shown.add(message);
		}
	}

	@TempDir
	File workDir;

	private FleetServer fleet;
	private PrinterListener printer;
	/**
	 * A new panel comes with each test instance, so shown starts empty.
	 */
	private final RecordingPanel panel = new RecordingPanel();

	@BeforeEach
	void startStandIns() throws Exception {
		// Port 0 lets the server pick its port, which getPort() later reports.
		fleet = new FleetServer(0, Path.of("stubs/standin/fleet/cards.json"));
		printer = new PrinterListener(0, null);
	}

	@AfterEach
	void stopStandIns() throws Exception {
		fleet.stop();
		printer.stop();
	}

	private PersonalisationService service(String serverUrl, String printerPort) throws Exception {
		// Printer port takes either "host;port" for a socket or a name such as LPT1, which the
		// template test shows becomes a file in workDir.
		Files.writeString(new File(workDir, "pcperso.conf").toPath(),
				"[PCPerso]\nServerUrl=" + serverUrl + "\nShowTestMenu=true\n\n[MatrixPrinter]\nPort=" + printerPort + "\n");
		ConfigStore store = ConfigFactory.openConfig(new File(workDir, "pcperso.conf").getAbsolutePath());
		PersonalisationService service = new PersonalisationService(ConfigFactory.getSection(store, "PCPerso"),
				ConfigFactory.getSection(store, "MatrixPrinter"), new AppLogger("pcperso-test"), workDir, null);
		// Both links are set before initialize(), so the connection status and any error it
		// reports land in the panel.
		panel.setService(service);
		service.setMainPanel(panel);
		service.initialize();
		return service;
	}

	private PersonalisationService service() throws Exception {
		return service("http://127.0.0.1:" + fleet.getPort(), "127.0.0.1;" + printer.getPort());
	}

	private String printed() throws InterruptedException {
		// Printing arrives asynchronously over the socket, so this polls up to 50 times at 50 ms,
		// about 2.5 s. It returns whatever arrived, possibly an empty string.
		for (int i = 0; i < 50 && printer.getPrinted(CP852).isEmpty(); i++) {
			Thread.sleep(50);
		}
		return printer.getPrinted(CP852);
	}

	private static CardPrintData printData(PersonalisationService service, String id) throws ServiceException {
		CardResponse details = service.getCardDetails(id);
		// Only these five fields are filled. countryCode stays unset unless a test sets it, as
		// templateFileAndFilePrinterAreUsed does.
		CardPrintData data = new CardPrintData();
		data.cardNumber = details.getCardDetails().getCardNumber();
		data.holderName = details.getCardHolder().getName();
		data.registrationNumber = details.getCardDetails().getRegistrationNumber();
		data.expiryDate = details.getCardDetails().getExpiryDate();
		data.clientShortName = details.getCardDetails().getClientShortName();
		return data;
	}

	@Test
	void startConnectsToTheFleetServerAndHasItsIcons() throws Exception {
		service();
		assertTrue(panel.status.startsWith("Połączono z serwerem floty"), panel.status);
		assertTrue(panel.shown.isEmpty());
		assertNotNull(TMainEntryPCPerso.class.getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/iconCards.png"));
		assertNotNull(TMainEntryPCPerso.class.getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/reload.png"));
	}

	@Test
	void cardListLoadsAndSearchNarrowsIt() throws Exception {
		CardTableModel model = new CardTableModel();
		model.setCards(service().findCards(""));
		// The empty query lists all three cards. The five columns follow the order checked below.
		assertEquals(3, model.getRowCount());
		assertEquals("1001", model.getValueAt(0, 0));
		assertEquals("Trans-Pol Sp. z o.o.", model.getValueAt(0, 1));
		assertEquals("Ciężarowe", model.getValueAt(0, 2));
		assertEquals("WX 12345", model.getValueAt(0, 3));
		assertEquals("Jan Kowalski", model.getValueAt(0, 4));

		// A lower-case query finds card 1003, whose client name is printed in capitals as ŁĄCZKA.
		model.setCards(service().findCards("łączka"));
		assertEquals(1, model.getRowCount());
		assertEquals("1003", model.getValueAt(0, 0));
	}

	@Test
	void choosingACardFetchesItsDetails() throws Exception {
		CardResponse details = service().getCardDetails("1002");
		assertEquals("Anna Nowak", details.getCardHolder().getName());
		assertEquals("7089440000010023", details.getCardDetails().getCardNumber());
		assertEquals("PB95, PB98", details.getCardDetails().getAllowedProducts());
		assertThrows(ServiceException.class, () -> service().getCardDetails("9999"));
	}

	@Test
	void personalisingPrintsTellsTheServerAndRemovesTheRow() throws Exception {
		PersonalisationService service = service();
		CardTableModel model = new CardTableModel();
		model.setCards(service.findCards(""));

		service.personalise("1003", printData(service, "1003"));
		model.removeCard(2, "1003");

		// The default layout prints number, holder, registration padded before expiry, client
		// short name, then a form feed.
		assertEquals("7089440000020014\r\nZbigniew Łączka\r\nKR 7788A   06/2029\r\nŁĄCZKA\r\n\f", printed());
		// The server records issues as "id:cardNumber", and the issued card drops out of later
		// listings.
		assertEquals(List.of("1003:7089440000020014"), fleet.getIssued());
		assertEquals(2, service.findCards("").length);
		assertEquals(2, model.getRowCount());
	}

	@Test
	void personalisingAfterTheListWasSearchedRemovesTheCardNotAStaleRow() throws Exception {
		PersonalisationService service = service();
		CardTableModel model = new CardTableModel();
		model.setCards(service.findCards(""));
		// 1002 chosen from row 1, then a search for "łączka" lists only 1003
		model.setCards(service.findCards("łączka"));
		service.personalise("1002", printData(service, "1002"));
		// Row 1 does not exist in this one-row search result and 1002 is not listed, so nothing is
		// removed.
		model.removeCard(1, "1002");
		assertEquals(1, model.getRowCount());

		// 1003 chosen from row 0 of a search, then the full list: 1003 is in row 1
		model.setCards(service.findCards(""));
		// Row 0 now holds 1001, yet 1003 is the card removed. The id decides, not the stale row
		// index.
		model.removeCard(0, "1003");
		assertEquals(1, model.getRowCount());
		assertEquals("1001", model.getValueAt(0, 0));
	}

	@Test
	void reloadRefreshesTheListAndCancelClosesTheDialog() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		PersonalisationService service = service();
		CardSelectionPanel selection = CardSelectionPanel.createDialog(service, panel);
		// Component 3 of the dialog is taken to be the scroll pane holding the card table.
		JTable table = (JTable) ((JScrollPane) selection.getComponent(3)).getViewport().getView();
		assertEquals(3, table.getRowCount());
		SelectedCard[] chosen = new SelectedCard[1];
		// showAndGetSelection blocks until the dialog closes, so it runs on its own thread while
		// this one polls isShowing.
		Thread shown = new Thread(() -> chosen[0] = selection.showAndGetSelection());
		shown.start();
		for (int i = 0; i < 50 && !selection.isShowing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(selection.isShowing());

		service.personalise("1001", printData(service, "1001"));
		// Reload and cancel run on the event thread. After 1001 is issued, reload leaves two rows.
		SwingUtilities.invokeAndWait(() -> selection.onReload(null));
		assertEquals(2, table.getRowCount());

		SwingUtilities.invokeAndWait(() -> selection.onCancel(null));
		shown.join(5000);
		assertFalse(selection.isShowing());
		// Cancel closes the dialog with no selection.
		assertNull(chosen[0]);
	}

	@Test
	void testMenuPrintsTheTemplate() throws Exception {
		PersonalisationService service = service();
		// The test-menu action prints the default template unchanged and confirms with one
		// message.
		new Worker(null, service, panel).actionPerformed(null);
		assertEquals(PersonalisationService.DEFAULT_TEMPLATE, printed());
		assertEquals(List.of("Szablon wydruku został wysłany do drukarki."), panel.shown);
	}

	@Test
	void templateFileAndFilePrinterAreUsed() throws Exception {
		// szablon.txt in the working directory replaces the default template, and both
		// placeholders are filled, including the manually set countryCode.
		Files.writeString(new File(workDir, "szablon.txt").toPath(), "KARTA ${cardNumber} ${countryCode}\n");
		PersonalisationService service = service("http://127.0.0.1:" + fleet.getPort(), "LPT1");
		CardPrintData data = printData(service, "1001");
		data.countryCode = "PL";
		service.personalise("1001", data);
		assertEquals("KARTA 7089440000010015 PL\n", Files.readString(new File(workDir, "LPT1").toPath(), CP852));
	}

	@Test
	void unreachableFleetServerShowsItsError() throws Exception {
		int port = fleet.getPort();
		// The port is kept and the server stopped, so initialization finds nothing there.
		fleet.stop();
		PersonalisationService service = service("http://127.0.0.1:" + port, "LPT1");
		assertTrue(panel.status.startsWith("Brak połączenia z serwerem floty"), panel.status);
		assertEquals(1, panel.shown.size());
		// The shown entry follows RecordingPanel's format: the panel message, then the exception's
		// own message.
		assertTrue(panel.shown.get(0).startsWith("Brak połączenia z serwerem floty: Błąd komunikacji z serwerem floty"), panel.shown.get(0));
		assertThrows(ServiceException.class, () -> service.findCards(""));
	}

	@Test
	void unreachablePrinterLeavesTheCardWaiting() throws Exception {
		int port = printer.getPort();
		printer.stop();
		PersonalisationService service = service("http://127.0.0.1:" + fleet.getPort(), "127.0.0.1;" + port);
		// With the printer down, personalise throws before the server is told. No card is issued,
		// and all three stay listed.
		ServiceException ex = assertThrows(ServiceException.class, () -> service.personalise("1002", printData(service, "1002")));
		assertTrue(ex.getMessage().startsWith("Błąd drukarki"), ex.getMessage());
		assertTrue(fleet.getIssued().isEmpty());
		assertEquals(3, service.findCards("").length);
	}
}
