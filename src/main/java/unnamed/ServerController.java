/*
 * Runs a small HTTP server bound to the loopback address on the configured port, with one
 * /shutdown context. The constructor already binds the port, but requests are served only after
 * start, which throws when the configuration is disabled. A POST to /shutdown calls the stop
 * listener, replies OK and then stops the server from a separate thread.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Kontroler serwera: HTTP na 127.0.0.1:port. {@code POST /shutdown} zatrzymuje serwer:
 * wywołuje {@link StopListener#onStop()}, odpowiada "OK" i zamyka port. Wątek kontrolera
 * nie jest wątkiem demona, więc działający kontroler podtrzymuje proces.
 */
public class ServerController {

    private final ServerControllerConfig config;
    private final HttpServer server;
    private StopListener stopListener = null;

    ServerController(ServerControllerConfig config) throws IOException {
        this.config = config;
        // Backlog 0 leaves the queue length to the system default; binding here throws IOException
        // when the port is already in use.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), config.port), 0);
        server.createContext("/shutdown", this::handleShutdown);
    }

    public void setStopListener(StopListener listener) {
        this.stopListener = listener;
    }

    public void start() throws Exception {
        if (!config.enabled) {
            throw new Exception("Kontroler serwera jest wyłączony");
        }
        server.start();
        config.logger.log(Level.INFO, "Kontroler serwera nasłuchuje na porcie " + config.port + ", wersja: "
                + config.version.toVersionString());
    }

    public void stop() {
        server.stop(0);
    }

    private void handleShutdown(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            // Any method other than POST gets 405 with no body (length -1); the listener is not
            // called and the server keeps running.
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        config.logger.log(Level.INFO, "Odebrano polecenie zatrzymania serwera");
        if (stopListener != null) {
            // The listener runs on the handler thread before the reply is sent, so a slow onStop
            // delays the OK response.
            stopListener.onStop();
        }
        byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        // Stopping happens on its own thread so this handler can return and finish the OK
        // response, rather than the server being stopped from inside its own exchange.
        new Thread(this::stop, "Zatrzymanie kontrolera").start();
    }
}
