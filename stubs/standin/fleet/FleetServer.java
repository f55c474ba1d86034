/*
 * Stand-in for the fleet server ("serwer floty") of the PC-Flota card personaliser: holds the fleet cards
 * ordered on the website and waiting for personalisation, and learns which were issued.
 * HTTP/JSON on the JDK HttpServer, cards read from a JSON file (cards.json beside this file):
 *   GET  /status                 -> {"status":"OK"}
 *   GET  /cards?q=text           -> [{id, clientName, fleetName, registrationNumber, cardHolderName}] (q: substring, any column)
 *   GET  /cards/{id}             -> {cardHolder:{name}, cardDetails:{cardNumber, expiryDate, ...}}
 *   POST /cards/{id}/issued      {cardNumber} -> {"status":"OK"}; the card leaves the waiting list
 * Start: java standin.fleet.FleetServer <port> <cards.json>
 */
package standin.fleet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FleetServer {

	private final Map<String, JSONObject> waiting = new LinkedHashMap<>();
	private final List<String> issued = new ArrayList<>();
	private final HttpServer server;

	public FleetServer(int port, Path cardsFile) throws IOException {
		JSONArray cards = new JSONArray(Files.readString(cardsFile, StandardCharsets.UTF_8));
		for (int i = 0; i < cards.length(); i++) {
			waiting.put(cards.getJSONObject(i).getString("id"), cards.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Ids reported as issued, with their card numbers: "id:cardNumber". */
	public synchronized List<String> getIssued() {
		return new ArrayList<>(issued);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] parts = path.split("/");
		if (path.equals("/status")) {
			reply(ex, 200, new JSONObject().put("status", "OK").toString());
		} else if (path.equals("/cards") && ex.getRequestMethod().equals("GET")) {
			String q = query(ex).toLowerCase();
			JSONArray list = new JSONArray();
			for (JSONObject card : waiting.values()) {
				JSONObject row = new JSONObject().put("id", card.getString("id")).put("clientName", card.getString("clientName"))
						.put("fleetName", card.getString("fleetName")).put("registrationNumber", card.getString("registrationNumber"))
						.put("cardHolderName", card.getJSONObject("cardHolder").getString("name"));
				for (String key : row.keySet()) {
					if (row.getString(key).toLowerCase().contains(q)) {
						list.put(row);
						break;
					}
				}
			}
			reply(ex, 200, list.toString());
		} else if (parts.length == 3 && parts[1].equals("cards") && waiting.containsKey(parts[2])) {
			JSONObject card = waiting.get(parts[2]);
			reply(ex, 200, new JSONObject().put("cardHolder", card.get("cardHolder")).put("cardDetails", card.get("cardDetails")).toString());
		} else if (parts.length == 4 && parts[3].equals("issued") && ex.getRequestMethod().equals("POST") && waiting.containsKey(parts[2])) {
			JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			waiting.remove(parts[2]);
			issued.add(parts[2] + ":" + body.optString("cardNumber"));
			System.out.println("Wydano kartę " + parts[2] + " nr " + body.optString("cardNumber"));
			reply(ex, 200, new JSONObject().put("status", "OK").toString());
		} else {
			reply(ex, 404, new JSONObject().put("error", "Nie znaleziono: " + path).toString());
		}
	}

	private static String query(HttpExchange ex) {
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null || !raw.startsWith("q=")) {
			return "";
		}
		return URLDecoder.decode(raw.substring(2), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		FleetServer server = new FleetServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Serwer floty (stand-in) na porcie " + server.getPort());
	}
}
