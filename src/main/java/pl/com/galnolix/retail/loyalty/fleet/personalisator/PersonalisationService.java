/*
 * Connects the personalisation screen to the fleet server over HTTP and to the card printer.
 * Server calls go through request, which adds a 10-second request timeout to the 5-second connect
 * timeout. It turns any non-200 status, I/O error or interrupt into ServiceException. Printing
 * fills the template, encodes it with the configured charset and sends it to a serial port, a
 * TCP/IP port or a file. setMainPanel must be called before initialize, which reports the
 * connection state on that panel.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;

import unnamed.AppLogger;
import unnamed.CardPrintData;
import unnamed.CardResponse;
import unnamed.DbConfig;

/**
 * Usługa personalizacji: karty z serwera floty (HTTP/JSON) i wydruk na drukarce kart.
 *
 * Serwer floty ([PCPerso] ServerUrl):
 *   GET  {url}/status                  - sprawdzenie połączenia
 *   GET  {url}/cards?q=tekst           - karty do wydania [{id, clientName, fleetName, registrationNumber, cardHolderName}]
 *   GET  {url}/cards/{id}              - {cardHolder:{name}, cardDetails:{cardNumber, expiryDate, ...}}
 *   POST {url}/cards/{id}/issued       - {cardNumber}: karta wydana
 *
 * Drukarka ([MatrixPrinter] Port): COMx/ttys - port szeregowy (Settings), "host;port" - port TCP/IP,
 * inaczej plik lub urządzenie (LPT1 - względem katalogu roboczego). Szablon wydruku: Template,
 * pola ${nazwaPola} z CardPrintData.
 */
public class PersonalisationService {

	static final String DEFAULT_TEMPLATE = "${cardNumber}\r\n${holderName}\r\n${registrationNumber}   ${expiryDate}\r\n${clientShortName}\r\n\f";

	private final DbConfig config;
	private final DbConfig printerConfig;
	private final AppLogger logger;
	private final File workingDir;
	private final ISerialPort serialPort;
	private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
	private final String serverUrl;
	private MainPanel mainPanel;

	public PersonalisationService(DbConfig config, DbConfig printerConfig, AppLogger logger, File workingDir, ISerialPort serialPort) {
		this.config = config;
		this.printerConfig = printerConfig;
		this.logger = logger;
		this.workingDir = workingDir;
		this.serialPort = serialPort;
		// Read once here, so a change to ServerUrl needs a new service instance.
		serverUrl = config.getString("ServerUrl", "http://localhost:8089");
	}

	public void setMainPanel(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	public void initialize() {
		try {
			get("/status");
			logger.log(Level.INFO, "Połączono z serwerem floty " + serverUrl);
			mainPanel.showStatus("Połączono z serwerem floty: " + serverUrl, true);
		} catch (ServiceException ex) {
			mainPanel.showStatus("Brak połączenia z serwerem floty: " + serverUrl, false);
			mainPanel.showError(mainPanel, "Brak połączenia z serwerem floty", ex);
		}
	}

	public Card[] findCards(String text) throws ServiceException {
		try {
			// The search text is URL-encoded, so "AB 12" becomes "AB+12". A body that is not a
			// JSON array, or an element that is not an object, ends up as ServiceException.
			JSONArray array = new JSONArray(get("/cards?q=" + URLEncoder.encode(text, StandardCharsets.UTF_8)));
			Card[] cards = new Card[array.length()];
			for (int i = 0; i < cards.length; i++) {
				cards[i] = new Card(array.getJSONObject(i));
			}
			return cards;
		} catch (JSONException ex) {
			throw new ServiceException("Nieprawidłowa odpowiedź serwera floty: " + ex.getMessage(), ex);
		}
	}

	public CardResponse getCardDetails(String cardId) throws ServiceException {
		try {
			return new CardResponse(new JSONObject(get("/cards/" + URLEncoder.encode(cardId, StandardCharsets.UTF_8))));
		} catch (JSONException ex) {
			throw new ServiceException("Nieprawidłowa odpowiedź serwera floty: " + ex.getMessage(), ex);
		}
	}

	/** Drukuje dane na karcie i zgłasza serwerowi floty, że karta została wydana. */
	public void personalise(String cardId, CardPrintData data) throws ServiceException {
		// Printing comes before the server call: a print failure means the card is not reported,
		// and a report failure after printing leaves a printed card that was not reported.
		print(fillTemplate(data));
		logger.log(Level.INFO, "Wydrukowano kartę " + cardId + " nr " + data.cardNumber);
		request(HttpRequest.newBuilder(URI.create(serverUrl + "/cards/" + URLEncoder.encode(cardId, StandardCharsets.UTF_8) + "/issued"))
				.POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("cardNumber", data.cardNumber).toString())));
		logger.log(Level.INFO, "Karta " + cardId + " zgłoszona jako wydana");
	}

	/** Drukuje sam szablon wydruku (z nazwami pól) - do ustawienia drukarki. */
	public void printTemplate() throws ServiceException {
		print(readTemplate());
	}

	String fillTemplate(CardPrintData data) throws ServiceException {
		String text = readTemplate();
		try {
			// Each public field is substituted by name; for example, a cardNumber field holding
			// 123 turns every ${cardNumber} into 123. Null values become empty, and placeholders
			// with no matching field stay in the text.
			for (Field field : CardPrintData.class.getFields()) {
				Object value = field.get(data);
				text = text.replace("${" + field.getName() + "}", value == null ? "" : value.toString());
			}
		} catch (IllegalAccessException ex) {
			throw new ServiceException(ex.getMessage(), ex);
		}
		return text;
	}

	private String readTemplate() throws ServiceException {
		// Without a Template setting the file is szablon.txt in workingDir; a relative Template
		// path resolves against the process working directory instead.
		File file = new File(printerConfig.getString("Template", new File(workingDir, "szablon.txt").getAbsolutePath()));
		if (!file.exists()) {
			return DEFAULT_TEMPLATE;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new ServiceException("Błąd odczytu szablonu wydruku " + file + ": " + ex.getMessage(), ex);
		}
	}

	private void print(String text) throws ServiceException {
		final String port = printerConfig.getString("Port", "LPT1");
		// Characters the charset cannot map are replaced by its replacement bytes rather than
		// causing an error.
		final byte[] data = text.getBytes(Charset.forName(printerConfig.getString("Charset", "Cp852")));
		try {
			// A serial port given to the constructor takes priority; otherwise a port value
			// containing a semicolon, such as "host;9100", opens a TCP/IP connection, and anything
			// else is treated as a file path.
			if (serialPort != null || port.contains(";")) {
				ISerialPort printer = serialPort != null ? serialPort : SerialPortFactory.createTCPIP(false);
				// The serial port gets "Port:" plus the port name, "|" and the Settings value; the
				// TCP/IP connection gets the raw port value.
				printer.openFromSettings(serialPort != null ? "Port:" + port + "|"
						+ printerConfig.getString("Settings", "Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8") : port);
				try {
					printer.write(data, true);
				} finally {
					// Closed in finally so that a failed write does not leave the port open.
					printer.close();
				}
			} else {
				// The file is opened in append mode, so output to a regular file builds up across
				// prints.
				File file = new File(port).isAbsolute() ? new File(port) : new File(workingDir, port);
				try (FileOutputStream out = new FileOutputStream(file, true)) {
					out.write(data);
				}
			}
		} catch (ESerialPortException | IOException ex) {
			logger.log(Level.SEVERE, "Błąd drukarki " + port, ex);
			throw new ServiceException("Błąd drukarki " + port + ": " + ex.getMessage(), ex);
		}
	}

	private String get(String path) throws ServiceException {
		return request(HttpRequest.newBuilder(URI.create(serverUrl + path)).GET());
	}

	private String request(HttpRequest.Builder builder) throws ServiceException {
		try {
			HttpResponse<String> response = http.send(builder.timeout(Duration.ofSeconds(10)).build(),
					HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			// Only 200 is accepted; 201 or 204 also fail, with the response body in the message.
			if (response.statusCode() != 200) {
				throw new ServiceException("Serwer floty zwrócił kod " + response.statusCode() + ": " + response.body());
			}
			return response.body();
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Błąd komunikacji z serwerem floty " + serverUrl, ex);
			throw new ServiceException("Błąd komunikacji z serwerem floty " + serverUrl + ": " + ex, ex);
		} catch (InterruptedException ex) {
			// Sets the interrupt flag again, since catching InterruptedException cleared it, so
			// callers can still see the interrupt.
			Thread.currentThread().interrupt();
			throw new ServiceException("Przerwano komunikację z serwerem floty", ex);
		}
	}
}
