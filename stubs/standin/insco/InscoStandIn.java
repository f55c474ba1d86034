/*
 * Stand-in for the inSCO API of the POS program: the far side of the inSCO API Simulator
 * (pl.com.galnolix.sco.insco.sim). The real API runs inside the point-of-sale program and cannot run here.
 *
 * Wire format (chosen for the simulator, see SimulatorController): TCP, one JSON object per line, UTF-8.
 *   request  {"command":"<ApiCommand>","data":{...}}
 *   answer   {"command":"<ApiCommand>","result":{...}}                         on success
 *            {"command":"<ApiCommand>","result":{...},"error":{"code":n,"message":"..."}}  on failure
 *   {"command":"Ping"} is answered by {"command":"Ping","result":{}}.
 * Every Transaction* answer carries result.transaction {state, total, discount, remainsToPay, positions[],
 * payments[], customer, taxId, language, change} once a transaction has been opened.
 *
 * It keeps one transaction over the product list below, the logged-in cashier and the languages.
 * Users: kasjer/1111 (card C1, role Cashier), kierownik/2222 (card M1, role Manager).
 * Customers: card K100 or phone 600100200, card K200 or phone 501502503.
 * Start: java standin.insco.InscoStandIn <port>   (listens on 127.0.0.1)
 */
package standin.insco;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InscoStandIn {

	static final JSONArray GROUPS = new JSONArray("""
			[{"groupId":1,"name":"Pieczywo"},{"groupId":2,"name":"Nabiał"},
			 {"groupId":3,"name":"Napoje"},{"groupId":4,"name":"Owoce i warzywa"}]""");

	static final JSONArray PRODUCTS = new JSONArray("""
			[{"productId":1,"barcode":"1001","name":"Chleb razowy","price":4.99,"groupId":1},
			 {"productId":2,"barcode":"1002","name":"Bułka kajzerka","price":0.79,"groupId":1,
			  "isQuantityRequired":true,"isLightWeight":true},
			 {"productId":3,"barcode":"2001","name":"Mleko 2% 1l","price":3.49,"groupId":2},
			 {"productId":4,"barcode":"2002","name":"Ser żółty 150g","price":7.99,"groupId":2},
			 {"productId":5,"barcode":"3001","name":"Piwo jasne 0,5l","price":4.29,"groupId":3,
			  "isAgeRequired":true,"isVisualVerifyRequired":true},
			 {"productId":6,"barcode":"3002","name":"Woda mineralna 1,5l","price":2.19,"groupId":3},
			 {"productId":7,"barcode":"4001","name":"Jabłka","price":3.99,"groupId":4,"isWeightRequired":true},
			 {"productId":8,"barcode":"4002","name":"Pomidory","price":8.99,"groupId":4,"isWeightRequired":true}]""");

	static final JSONArray PAYMENTS = new JSONArray("""
			[{"paymentId":1,"name":"Gotówka","isChangeAllowed":true},
			 {"paymentId":2,"name":"Karta płatnicza","isChangeAllowed":false},
			 {"paymentId":3,"name":"Bon towarowy","isChangeAllowed":false}]""");

	static final JSONArray OPERATIONS = new JSONArray("""
			[{"operationId":1,"name":"Weryfikacja wieku","cashierRole":"Cashier"},
			 {"operationId":2,"name":"Usunięcie pozycji","cashierRole":"Cashier"},
			 {"operationId":3,"name":"Otwarcie szuflady","cashierRole":"Manager"},
			 {"operationId":4,"name":"Raport X","cashierRole":"Manager"}]""");

	static final JSONArray USERS = new JSONArray("""
			[{"login":"kasjer","password":"1111","cardCode":"C1","name":"Ewa Kasjer","cashierRole":"Cashier"},
			 {"login":"kierownik","password":"2222","cardCode":"M1","name":"Adam Kierownik","cashierRole":"Manager"}]""");

	static final JSONArray CUSTOMERS = new JSONArray("""
			[{"cardCode":"K100","telephoneNumber":"600100200","name":"Jan Kowalski"},
			 {"cardCode":"K200","telephoneNumber":"501502503","name":"Anna Nowak"}]""");

	static final JSONObject CONFIG = new JSONObject("""
			{"posNumber":"SCO-01","shopNumber":"0012","shopName":"Sklep Galnolix 12","currency":"PLN",
			 "languages":"PL;EN","maxQuantity":99,"taxIdAllowed":true,"version":"7.2.47"}""");

	static final double SCALE_WEIGHT = 0.435;

	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();

	// the transaction: state null until the first TransactionOpen
	private String state;
	private List<JSONObject> positions = new ArrayList<>();
	private JSONArray payments = new JSONArray();
	private int nextPositionId;
	private JSONObject discount;
	private JSONObject customer;
	private String taxId;
	private String customerLanguage = "PL";
	private JSONObject cashier;

	public static void main(String[] args) throws IOException {
		InscoStandIn standIn = new InscoStandIn(Integer.parseInt(args[0]));
		System.out.println("inSCO API stand-in on 127.0.0.1:" + standIn.getPort());
	}

	public InscoStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(this::accept, "insco-standin").start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Closes the server and every connection. */
	public synchronized void stop() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				synchronized (this) {
					if (server.isClosed()) {
						client.close();
						break;
					}
					clients.add(client);
				}
				new Thread(() -> serve(client), "insco-standin-client").start();
			}
		} catch (IOException e) {
			// server closed
		}
	}

	private void serve(Socket client) {
		try (client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = client.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				out.write((answer(new JSONObject(line)) + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			// client gone
		} finally {
			clients.remove(client);
		}
	}

	private synchronized JSONObject answer(JSONObject request) {
		String command = request.optString("command");
		JSONObject data = request.optJSONObject("data", new JSONObject());
		JSONObject result = new JSONObject();
		JSONObject answer = new JSONObject().put("command", command);
		try {
			execute(command, data, result);
		} catch (Refused e) {
			answer.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
		}
		if (command.startsWith("Transaction") && state != null) {
			result.put("transaction", transaction());
		}
		return answer.put("result", result);
	}

	private void execute(String command, JSONObject data, JSONObject result) throws Refused {
		switch (command) {
			case "Ping" -> {
			}
			case "TransactionOpen" -> open(data);
			case "TransactionAddItem" -> addItem(data);
			case "TransactionRemoveItem" -> {
				require("Open");
				positions.remove(position(data));
			}
			case "TransactionChangeItemQuantity" -> {
				require("Open");
				JSONObject position = position(data);
				if (position.has("weight")) throw new Refused(14, "Quantity of a weighed item cannot be changed");
				position.put("quantity", quantity(data.optInt("quantity")));
			}
			case "TransactionAddItemDiscount" -> {
				require("Open");
				JSONObject position = position(data);
				position.put("discountRule", discountRule(data));
			}
			case "TransactionAddDiscount" -> {
				require("Open");
				discount = discountRule(data);
			}
			case "TransactionAddCustomer" -> {
				require("Open", "Summary");
				customer = customer(data.optString("cardCode"), data.optString("telephoneNumber"));
			}
			case "TransactionTaxId" -> {
				require("Open", "Summary");
				taxId = taxId(data.optString("taxID"));
			}
			case "TransactionTaxIdClear" -> {
				require("Open", "Summary");
				taxId = null;
			}
			case "TransactionSummary" -> {
				require("Open");
				if (positions.isEmpty()) throw new Refused(12, "No positions in the transaction");
				state = "Summary";
			}
			case "TransactionCancel" -> {
				require("Open", "Summary");
				state = "Cancelled";
			}
			case "TransactionPayment" -> pay(data);
			case "TransactionClose" -> {
				require("Summary", "Payment");
				double remains = transaction().getDouble("remainsToPay");
				if (remains > 0) throw new Refused(32, "Remains to pay: " + remains);
				state = "Closed";
			}
			case "TransactionState" -> {
				if (state == null) throw new Refused(12, "No transaction");
			}
			case "GetWeight" -> result.put("weight", SCALE_WEIGHT);
			case "GetGroups" -> result.put("groups", select(GROUPS, data, new String[][] {
					{ "groupIds", "groupId" }, { "groupNames", "name" } }));
			case "GetProducts" -> result.put("products", select(PRODUCTS, data, new String[][] {
					{ "productIds", "productId" }, { "names", "name" }, { "barcodes", "barcode" }, { "groupIds", "groupId" } }));
			case "GetPayments" -> result.put("payments", PAYMENTS);
			case "GetCashierOperations" -> result.put("operations", OPERATIONS);
			case "GetConfigPOS" -> {
				for (String key : CONFIG.keySet()) {
					result.put(key, CONFIG.get(key));
				}
			}
			case "Language" -> language(data, result);
			case "CashierVerify" -> result.put("cashierRole", user(data).getString("cashierRole"));
			case "CashierLogin" -> {
				cashier = user(data);
				result.put("cashierRole", cashier.getString("cashierRole")).put("name", cashier.getString("name"));
			}
			case "CashierLogout" -> {
				loggedIn();
				result.put("login", cashier.getString("login"));
				cashier = null;
			}
			case "CashierOperation" -> operation(data.optInt("operationId"), result);
			default -> throw new Refused(1, "Unknown command: " + command);
		}
	}

	private void open(JSONObject data) throws Refused {
		if ("Open".equals(state) || "Summary".equals(state) || "Payment".equals(state)) {
			throw new Refused(12, "Transaction already open");
		}
		state = "Open";
		positions = new ArrayList<>();
		payments = new JSONArray();
		nextPositionId = 1;
		discount = null;
		customer = null;
		taxId = null;
		if (data.has("language")) {
			customerLanguage = data.getString("language");
		}
	}

	private void addItem(JSONObject data) throws Refused {
		require("Open");
		String barcode = data.optString("barcode");
		JSONObject product = null;
		for (int i = 0; i < PRODUCTS.length(); ++i) {
			if (PRODUCTS.getJSONObject(i).getString("barcode").equals(barcode)) {
				product = PRODUCTS.getJSONObject(i);
			}
		}
		if (product == null) throw new Refused(10, "Unknown product: " + barcode);
		JSONObject position = new JSONObject().put("positionId", nextPositionId)
				.put("product", new JSONObject().put("productId", product.getInt("productId"))
						.put("name", product.getString("name")).put("barcode", barcode))
				.put("price", product.getDouble("price"));
		if (product.optBoolean("isWeightRequired")) {
			if (!data.has("weight")) throw new Refused(16, "Weight required: " + product.getString("name"));
			if (data.getDouble("weight") <= 0) throw new Refused(2, "Invalid weight: " + data.getDouble("weight"));
			position.put("weight", data.getDouble("weight"));
		} else {
			if (product.optBoolean("isQuantityRequired") && !data.has("quantity")) {
				throw new Refused(17, "Quantity required: " + product.getString("name"));
			}
			position.put("quantity", quantity(data.optInt("quantity", 1)));
		}
		positions.add(position);
		nextPositionId++;
	}

	private void pay(JSONObject data) throws Refused {
		require("Summary", "Payment");
		JSONObject type = null;
		for (int i = 0; i < PAYMENTS.length(); ++i) {
			if (PAYMENTS.getJSONObject(i).getInt("paymentId") == data.optInt("paymentId")) {
				type = PAYMENTS.getJSONObject(i);
			}
		}
		if (type == null) throw new Refused(31, "Unknown payment: " + data.optInt("paymentId"));
		double amount = data.optDouble("amount");
		double remains = transaction().getDouble("remainsToPay");
		if (!(amount > 0)) throw new Refused(2, "Invalid amount: " + amount);
		if (remains == 0) throw new Refused(30, "Nothing remains to pay");
		if (amount > remains && !type.getBoolean("isChangeAllowed")) {
			throw new Refused(30, type.getString("name") + ": amount " + amount + " exceeds remains to pay " + remains);
		}
		payments.put(new JSONObject().put("paymentId", type.getInt("paymentId")).put("name", type.getString("name"))
				.put("amount", amount));
		state = "Payment";
	}

	private void language(JSONObject data, JSONObject result) throws Refused {
		String language = data.optString("language");
		if (!Arrays.asList(CONFIG.getString("languages").split(";")).contains(language)) {
			throw new Refused(40, "Unsupported language: " + language);
		}
		String user = data.optString("user");
		if (!user.equals("Customer") && !user.equals("Cashier")) throw new Refused(2, "Unknown user: " + user);
		if (user.equals("Customer")) {
			customerLanguage = language;
		}
		result.put("user", user).put("language", language);
	}

	private void operation(int operationId, JSONObject result) throws Refused {
		loggedIn();
		for (int i = 0; i < OPERATIONS.length(); ++i) {
			JSONObject operation = OPERATIONS.getJSONObject(i);
			if (operation.getInt("operationId") == operationId) {
				String role = cashier.getString("cashierRole");
				if (operation.getString("cashierRole").equals("Manager") && !role.equals("Manager")) {
					throw new Refused(21, operation.getString("name") + " requires role Manager, cashier role: " + role);
				}
				result.put("operationId", operationId).put("name", operation.getString("name")).put("cashierRole", role);
				return;
			}
		}
		throw new Refused(23, "Unknown operation: " + operationId);
	}

	private void loggedIn() throws Refused {
		if (cashier == null) throw new Refused(22, "No cashier logged in");
	}

	private JSONObject user(JSONObject data) throws Refused {
		for (int i = 0; i < USERS.length(); ++i) {
			JSONObject user = USERS.getJSONObject(i);
			if (data.has("cardCode") ? user.getString("cardCode").equals(data.getString("cardCode"))
					: user.getString("login").equals(data.optString("login"))
							&& user.getString("password").equals(data.optString("password"))) {
				return user;
			}
		}
		throw new Refused(20, "Invalid login, password or card");
	}

	private JSONObject customer(String cardCode, String telephoneNumber) throws Refused {
		for (int i = 0; i < CUSTOMERS.length(); ++i) {
			JSONObject c = CUSTOMERS.getJSONObject(i);
			if (!cardCode.isEmpty() && c.getString("cardCode").equals(cardCode)
					|| !telephoneNumber.isEmpty() && c.getString("telephoneNumber").equals(telephoneNumber)) {
				return new JSONObject().put("cardCode", c.getString("cardCode")).put("name", c.getString("name"));
			}
		}
		throw new Refused(13, "Unknown customer: " + cardCode + " " + telephoneNumber);
	}

	// Polish NIP: 10 digits, the last one a checksum (weights 6,5,7,2,3,4,5,6,7, modulo 11)
	private String taxId(String text) throws Refused {
		String digits = text.replace("-", "").replace(" ", "");
		int[] weights = { 6, 5, 7, 2, 3, 4, 5, 6, 7 };
		if (digits.matches("\\d{10}")) {
			int sum = 0;
			for (int i = 0; i < 9; ++i) {
				sum += weights[i] * (digits.charAt(i) - '0');
			}
			if (sum % 11 == digits.charAt(9) - '0') {
				return digits;
			}
		}
		throw new Refused(15, "Invalid tax id: " + text);
	}

	private JSONObject discountRule(JSONObject data) throws Refused {
		String type = data.optString("type");
		double value = data.optDouble("value");
		if (!type.equals("percent") && !type.equals("amount")) {
			throw new Refused(2, "Discount type must be percent or amount: " + type);
		}
		if (!(value > 0) || type.equals("percent") && value > 100) throw new Refused(2, "Invalid discount: " + value);
		return new JSONObject().put("type", type).put("value", value);
	}

	private static double discount(double base, JSONObject rule) {
		if (rule == null) return 0;
		if (rule.getString("type").equals("percent")) return round(base * rule.getDouble("value") / 100);
		return Math.min(rule.getDouble("value"), base);
	}

	private int quantity(int quantity) throws Refused {
		if (quantity <= 0 || quantity > CONFIG.getInt("maxQuantity")) throw new Refused(2, "Invalid quantity: " + quantity);
		return quantity;
	}

	private JSONObject position(JSONObject data) throws Refused {
		for (JSONObject position : positions) {
			if (String.valueOf(position.getInt("positionId")).equals(data.optString("positionId"))) {
				return position;
			}
		}
		throw new Refused(11, "Unknown position: " + data.optString("positionId"));
	}

	private void require(String... states) throws Refused {
		if (state == null || state.equals("Closed") || state.equals("Cancelled")) {
			throw new Refused(12, "No open transaction");
		}
		if (!Arrays.asList(states).contains(state)) throw new Refused(12, "Not allowed in state " + state);
	}

	private static JSONArray select(JSONArray all, JSONObject data, String[][] filters) {
		JSONArray selected = new JSONArray();
		for (int i = 0; i < all.length(); ++i) {
			JSONObject item = all.getJSONObject(i);
			boolean match = true;
			for (String[] filter : filters) {
				match &= matches(data.optJSONArray(filter[0]), item.get(filter[1]).toString());
			}
			JSONObject flags = data.optJSONObject("flags", new JSONObject());
			for (String flag : flags.keySet()) {
				match &= item.optBoolean(flag);
			}
			if (match) {
				selected.put(item);
			}
		}
		return selected;
	}

	// empty list entries (an empty field gives [""]) do not filter; numbers match whole, names by part, case ignored
	private static boolean matches(JSONArray wanted, String value) {
		boolean any = false;
		for (int i = 0; wanted != null && i < wanted.length(); ++i) {
			String w = wanted.optString(i).trim();
			if (!w.isEmpty()) {
				any = true;
				if (value.matches("\\d+") ? value.equals(w) : value.toLowerCase().contains(w.toLowerCase())) {
					return true;
				}
			}
		}
		return !any;
	}

	private JSONObject transaction() {
		JSONArray rows = new JSONArray();
		double sum = 0;
		double itemDiscounts = 0;
		for (JSONObject position : positions) {
			double base = round(position.getDouble("price")
					* (position.has("weight") ? position.getDouble("weight") : position.getInt("quantity")));
			double itemDiscount = discount(base, position.optJSONObject("discountRule"));
			position.put("discount", itemDiscount).put("amount", round(base - itemDiscount));
			rows.put(position);
			sum += base - itemDiscount;
			itemDiscounts += itemDiscount;
		}
		sum = round(sum);
		double transactionDiscount = discount(sum, discount);
		double total = round(sum - transactionDiscount);
		double paid = 0;
		for (int i = 0; i < payments.length(); ++i) {
			paid += payments.getJSONObject(i).getDouble("amount");
		}
		JSONObject transaction = new JSONObject().put("state", state).put("positions", rows).put("payments", payments)
				.put("total", total).put("discount", round(itemDiscounts + transactionDiscount))
				.put("remainsToPay", Math.max(0, round(total - paid))).put("language", customerLanguage);
		if (paid > total) {
			transaction.put("change", round(paid - total));
		}
		if (customer != null) {
			transaction.put("customer", customer);
		}
		if (taxId != null) {
			transaction.put("taxId", taxId);
		}
		return transaction;
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	static class Refused extends Exception {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
