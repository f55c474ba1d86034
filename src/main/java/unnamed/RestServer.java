/*
 * Embedded HTTP or HTTPS server built on the JDK com.sun.net.httpserver package. Every request
 * passes through handleExchange, which reads the body and calls process. process picks a handler
 * factory from routes by the last path segment, authenticates the Authorization header on a pooled
 * database connection, checks the module license and passes the connection to the handler. Every
 * early exit releases the connection itself; once the handler is called, releasing it is the
 * handler's job. start must run before any request is served, and stop skips whatever is already
 * stopped.
 */
package unnamed;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serwer REST API (HTTP, HTTPS gdy podano certyfikat). Adres: /[konto/]zasob, np. /pcmtoken.
 * Kazde zadanie: uwierzytelnienie Basic wobec uzytkownikow bazy, kontrola licencji RestApiWykazy,
 * obsluga zasobu na polaczeniu z puli (obsluga zwalnia polaczenie).
 */
public class RestServer {

	private RestServerConfig config;
	private DatabasePool pool;
	private TokenProvider tokenProvider = new TokenProvider();
	/**
	 * Keys are lower-case resource names, because process lower-cases the last path segment before
	 * the lookup; a new route must be registered in lower case.
	 */
	private HashMap<String, Function<PooledConnection, RequestHandler>> routes = new HashMap<String, Function<PooledConnection, RequestHandler>>();
	private HttpServer server;
	private ExecutorService executor;

	public RestServer(RestServerConfig config, DatabasePool pool) {
		this.config = config;
		this.pool = pool;
		// The lambda builds a new handler for each request around that request's connection, while
		// one tokenProvider is shared by all of them.
		routes.put("pcmtoken", accessor -> new PcmTokenRequestHandler(tokenProvider, accessor, config.logger));
	}

	public boolean isHttps() {
		return config.certificate != null && config.certificate.length() > 0;
	}

	public void start() throws Exception {
		if (isHttps()) {
			// The same password opens the key store file and the private key inside it.
			char[] password = config.certificatePassword.toCharArray();
			KeyStore keyStore = KeyStore.getInstance(new File(config.certificate), password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), null, null);
			// A backlog of 0 leaves the queue length to the system default.
			HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(config.port), 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
			server = httpsServer;
		} else {
			server = HttpServer.create(new InetSocketAddress(config.port), 0);
		}
		// A cached pool gives each concurrent exchange its own thread, so handlers can run in
		// parallel.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		// A single context for "/" receives every path; routing is done in process.
		server.createContext("/", this::handleExchange);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	private void handleExchange(HttpExchange exchange) {
		try {
			HttpRequest request = new HttpRequest(exchange.getRequestURI(), exchange.getRequestHeaders());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			HttpResponse response = process(HttpMethod.valueOf(exchange.getRequestMethod()), request, body);
			// A 401 response gets the Basic challenge header naming the realm.
			if (response.getStatus() == HttpStatus.Unauthorized) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ScsRestApi\"");
			}
			byte[] data = response.getBody();
			exchange.getResponseHeaders().set("Content-Type", response.getContentType());
			// A length of -1 tells HttpExchange that no body follows; otherwise the exact byte
			// count is announced and the body written.
			exchange.sendResponseHeaders(response.getStatus().getCode(), data.length == 0 ? -1 : data.length);
			if (data.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(data);
				out.close();
			}
		} catch (Throwable e) {
			// Any failure, including one thrown while decoding credentials, is only logged here;
			// the finally block still closes the exchange.
			config.logger.log(Level.SEVERE, "REST API - Blad obslugi zadania " + e.getMessage(), e);
		} finally {
			exchange.close();
		}
	}

	private HttpResponse process(HttpMethod method, HttpRequest request, String body) {
		// zasob to ostatni element sciezki, nazwa konta (tryb chmury) - element przed nim
		String[] path = request.getPath().replaceAll("^/+|/+$", "").split("/+");
		Function<PooledConnection, RequestHandler> route = routes.get(path[path.length - 1].toLowerCase());
		if (route == null) {
			return message(HttpStatus.Not_Found, "REST API - Nieznany zasob " + request.getPath());
		}
		String dbName = path.length > 1 ? path[path.length - 2] : "";

		Credentials credentials = readCredentials(request.getHeader("Authorization"));
		if (credentials == null) {
			return message(HttpStatus.Unauthorized, "REST API - Brak danych logowania");
		}

		PooledConnection accessor = null;
		try {
			// From here on, this method owns accessor until it is handed to the handler, and each
			// refusal path releases it first.
			accessor = pool.getDatabase(dbName);
			if (!accessor.matches(credentials)) {
				config.logger.log(Level.INFO, "REST API - Nieprawidlowy uzytkownik lub haslo: " + credentials.getPart(0));
				accessor.release();
				return message(HttpStatus.Unauthorized, "REST API - Nieprawidlowy uzytkownik lub haslo");
			}
		} catch (Throwable e) {
			config.logger.log(Level.SEVERE, "REST API - Blad logowania " + e.getMessage(), e);
			if (accessor != null) {
				accessor.release();
			}
			return message(HttpStatus.Internal_Server_Error, e.getMessage());
		}

		String refusal;
		try {
			// An exception while reading the license becomes a refusal with its message, so the
			// client gets 403 rather than 500.
			refusal = checkLicense(accessor.getPair().getFirst());
		} catch (Throwable e) {
			refusal = e.getMessage();
		}
		if (refusal != null) {
			config.logger.log(Level.INFO, "REST API - Odmowa dostepu: " + refusal);
			accessor.release();
			return message(HttpStatus.Forbidden, refusal);
		}

		// A handler that returns null is answered with 500.
		HttpResponse response = route.apply(accessor).handle(method, request, new RequestContext(dbName, credentials.getPart(0)), body);
		if (response == null) {
			return message(HttpStatus.Internal_Server_Error, "REST API - Blad obslugi zasobu " + request.getPath());
		}
		return response;
	}

	// Licencja modulu REST API: aktywna, a wersja demo nie po terminie; null gdy dostep dozwolony
	private static String checkLicense(License license) {
		if (!license.isActive()) {
			return "REST API - Brak licencji na modul " + license.getName();
		}
		// A demo license is refused once its demo date compares lower than today; on the demo date
		// itself access is still granted.
		if (license.isDemo() && license.getDemoDate().compareWith(DateUtils.today()) < 0) {
			return "REST API - Uplynal termin licencji demo modulu " + license.getName() + ": " + license.getDemoDate().format("yyyy-MM-dd");
		}
		return null;
	}

	// Naglowek "Basic base64(uzytkownik:haslo)" albo "Bearer token"
	private static Credentials readCredentials(String header) {
		if (header == null) {
			return null;
		}
		// Splits the scheme from the rest at the first run of whitespace; a header without a value
		// part yields null and therefore 401.
		String[] parts = header.trim().split("\\s+", 2);
		if (parts.length < 2) {
			return null;
		}
		if (parts[0].equalsIgnoreCase("Basic")) {
			// Only the first ':' splits, so the password may contain colons. An invalid Base64
			// value throws IllegalArgumentException, which reaches handleExchange's catch.
			String decoded = new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8);
			int colon = decoded.indexOf(':');
			if (colon < 0) {
				return null;
			}
			return new Credentials(AuthType.Basic, decoded.substring(0, colon), decoded.substring(colon + 1));
		}
		if (parts[0].equalsIgnoreCase("Bearer")) {
			return new Credentials(AuthType.Bearer, parts[1]);
		}
		return null;
	}

	private static HttpResponse message(HttpStatus status, String text) {
		return new JsonResponse(status, new JSONObject().put("message", text));
	}
}
