/*
 * Runs a TCP server, optionally TLS, that serves named resources, with one thread per accepted
 * connection. The first record on a connection either names a resource or, from the loopback
 * address, asks the server to stop. For a named resource, its prototype is duplicated for that
 * connection alone, and every later record runs as a request on the duplicate, with the result
 * written back. start opens the socket and launches the accept thread, stop closes the listening
 * socket, live connections and prototypes, and close then releases the prototypes. The connections
 * list is shared by handler threads, stop and the limit check, and is guarded by its own monitor.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Serwer TCP zasobów (RpcResource) adresowanych nazwą.
 * Połączenie zaczyna się od rekordu powitania {"Resource": nazwa, "Client": nazwa klienta}
 * albo {"Stop": true} (żądanie zatrzymania serwera, przyjmowane tylko z tego komputera).
 * Każde połączenie dostaje własną kopię zasobu, zwalnianą po rozłączeniu.
 */
public class TcpServer {

    private final TcpServerConfig config;
    private final RpcProtocol protocol;
    /**
     * Case-insensitive keys let the Resource name in the hello record match in any letter case. A
     * second handler whose name differs only in case replaces the first.
     */
    private final Map<String, RpcResource> handlers = new TreeMap<String, RpcResource>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Every access synchronizes on the list itself. Handler threads add and remove their socket,
     * stop iterates the list, and openResource reads its size.
     */
    private final ArrayList<Socket> connections = new ArrayList<Socket>();
    /**
     * Volatile because restart replaces the socket on the accept thread while stop closes it from
     * another thread.
     */
    private volatile ServerSocket serverSocket = null;
    private volatile boolean running = false;
    /**
     * Set only by stop. It tells acceptLoop whether it left its loop because of stop, and must
     * then keep waiting, or because of an unrecoverable error.
     */
    private volatile boolean stopped = false;
    private Runnable stopAction = null;

    public TcpServer(TcpServerConfig config) {
        this.config = config;
        // When the config supplies no protocol, the factory's default is used for every read and
        // write.
        this.protocol = config.protocol != null ? config.protocol : ProtocolFactory.create();
    }

    /** Czynność po zatrzymaniu serwera na żądanie klienta. */
    void setStopAction(Runnable stopAction) {
        this.stopAction = stopAction;
    }

    public void addHandler(RpcResource handler) {
        // Keyed by the handler's own name, so a later handler with the same name replaces the
        // earlier one.
        handlers.put(handler.getName(), handler);
    }

    /** Sprawdza połączenia zasobów z bazami i uruchamia je. */
    public void startControllers() throws Exception {
        // Handlers run in case-insensitive name order. The first testConnection or start that
        // throws ends the loop, so later handlers are left unstarted.
        for (RpcResource handler : handlers.values()) {
            handler.testConnection();
            handler.start();
        }
    }

    public synchronized void start() throws IOException {
        // Calling start again while running, or with the server disabled in config, opens no
        // socket.
        if (!config.enabled || running) {
            return;
        }
        // The socket is opened before running is set, so a bind or certificate failure throws here
        // and leaves the server not running.
        serverSocket = openSocket();
        running = true;
        stopped = false;
        Thread acceptThread = new Thread(this::acceptLoop, "TcpServer-" + config.port);
        // Non-daemon, so the JVM stays alive while the server listens.
        acceptThread.setDaemon(false);
        acceptThread.start();
        log(Level.INFO, "Serwer TCP nasłuchuje na porcie " + config.port
                + (serverSocket instanceof SSLServerSocket ? " (TLS)" : "") + ", zasoby: " + handlers.keySet());
    }

    /** Zamyka gniazdo serwera i połączenia, zatrzymuje zasoby. */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        // stopped is set before running is cleared, so acceptLoop, once it sees running false,
        // also sees stopped true and enters its wait loop.
        stopped = true;
        running = false;
        try {
            // Closing the socket makes the blocked accept throw, and acceptLoop then breaks
            // because running is already false.
            serverSocket.close();
        } catch (IOException ex) {
        }
        synchronized (connections) {
            for (Socket socket : connections) {
                try {
                    // Closing a client socket makes the blocked read in serve fail. That handler's
                    // finally block waits for this monitor before removing its socket, so the list
                    // does not change during this loop.
                    socket.close();
                } catch (IOException ex) {
                }
            }
        }
        for (RpcResource handler : handlers.values()) {
            handler.stop();
        }
        log(Level.INFO, "Serwer TCP zatrzymany");
    }

    /** Zwalnia wzorce zasobów. */
    public synchronized void close() {
        // Prototypes are disconnected and closed and the map emptied. A later start would
        // therefore serve no resources until addHandler is called again.
        for (RpcResource handler : handlers.values()) {
            handler.disconnect();
            handler.close();
        }
        handlers.clear();
    }

    private ServerSocket openSocket() throws IOException {
        // Without a certificate path, the server listens in plain TCP.
        if (config.certificate == null || config.certificate.isEmpty()) {
            return new ServerSocket(config.port);
        }
        SSLContext ctx;
        try {
            // The context is built from the server certificate and, if configured, the repository
            // of trusted client certificates.
            ctx = RpcProtocol.sslContext(config.certificate, config.certificatePassword,
                    config.trustedRepository, config.trustedRepositoryPassword);
        } catch (java.security.GeneralSecurityException | IOException ex) {
            // błąd pliku lub hasła certyfikatu to nie zajęty port
            throw new ServiceException("Błąd certyfikatu serwera: " + ex.getMessage(), ex);
        }
        SSLServerSocket socket = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(config.port);
        // Clients must present a certificate only when a trusted repository is configured.
        socket.setNeedClientAuth(config.trustedRepository != null && !config.trustedRepository.isEmpty());
        return socket;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                // Connection threads are daemons, so open client connections alone do not keep the
                // JVM alive.
                Thread t = new Thread(() -> serve(socket), "TcpServer-" + socket.getRemoteSocketAddress());
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                // After stop, the exception from the closed socket is the expected way out of the
                // loop, so nothing is logged.
                if (!running) {
                    break;
                }
                log(Level.SEVERE, "Błąd serwera TCP: " + ex.getMessage(), ex);
                // Without serverRestart the loop ends and running is cleared. stopped stays false,
                // so the thread ends without waiting.
                if (!config.serverRestart) {
                    running = false;
                    break;
                }
                // If reopening fails, serverSocket stays the closed old socket. The next accept
                // then throws at once and triggers another restart, so attempts repeat about once
                // a second until one succeeds.
                restart();
            }
        }
        // zatrzymany przez stop(): wątek podtrzymuje program do końca ServerApp.shutdown, który kończy System.exit
        while (stopped) {
            try {
                // The thread only polls until stopped is cleared by a new start, or until it is
                // interrupted.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    private void restart() {
        try {
            serverSocket.close();
            // The pause after closing gives the port time to be released before it is bound again.
            Thread.sleep(1000);
            serverSocket = openSocket();
            log(Level.INFO, "Ponowne uruchomienie serwera TCP na porcie " + config.port);
        } catch (IOException ex) {
            log(Level.SEVERE, "Nie można ponownie uruchomić serwera TCP: " + ex.getMessage(), ex);
        } catch (InterruptedException ex) {
            // An interrupt during the pause clears running, so acceptLoop exits after this call
            // returns.
            running = false;
        }
    }

    private void serve(Socket socket) {
        String client = socket.getInetAddress().getHostAddress();
        RpcResource resource = null;
        synchronized (connections) {
            // The socket is registered before the hello record is read. The limit check in
            // openResource therefore counts this connection, and stop can close it even during the
            // handshake.
            connections.add(socket);
        }
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            DataRecord hello = receive(in, client);
            // A null record means the stream ended before any hello arrived, and the connection is
            // closed without a reply.
            if (hello == null) {
                return;
            }
            // The stop request is honoured only from the loopback address. From any other address,
            // the hello goes on to openResource and is refused there unless it also names a known
            // resource.
            if (hello.hasValue("Stop") && hello.getBoolean("Stop") && socket.getInetAddress().isLoopbackAddress()) {
                stopRequest(socket, out, client);
                return;
            }
            try {
                resource = openResource(hello, client);
            } catch (Exception ex) {
                // A refused hello gets an error reply, and the connection is closed.
                send(out, errorReply(ex), client);
                return;
            }
            // The success reply to the hello reports the configured build info and cloud mode.
            send(out, new ResultMap().put("Result", true).put("Return", new ResultMap()
                    .put("BuildInfo", config.buildInfo).put("CloudMode", config.cloudMode)), client);
            DataRecord request;
            while ((request = receive(in, client)) != null) {
                // runAsync followed by waitForResult blocks this thread, so the requests of one
                // connection are handled one at a time in arrival order.
                RpcCallback callback = new RpcCallback(new RpcRequest(request));
                Object result;
                try {
                    resource.runAsync(callback);
                    result = callback.waitForResult();
                } catch (Exception ex) {
                    // A failed request answers with an error record and keeps the connection open
                    // for the next one.
                    send(out, errorReply(ex), client);
                    continue;
                }
                sendResult(out, result, client);
            }
        } catch (IOException ex) {
            // During stop, the closed sockets make reads fail, so those errors are not logged.
            if (running) {
                log(Level.FINE, "Połączenie " + client + " przerwane: " + ex.getMessage());
            }
        } finally {
            synchronized (connections) {
                connections.remove(socket);
            }
            // resource stays null for a refused hello or a stop request. The shared prototype is
            // never released here, only this connection's duplicate.
            if (resource != null) {
                resource.disconnect();
                resource.close();
            }
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }
    }

    private RpcResource openResource(DataRecord hello, String client) {
        // A missing Resource key is looked up as an empty name, which fails as an unknown resource
        // unless a handler has that name.
        String name = hello.hasValue("Resource") ? hello.getString("Resource") : "";
        String clientName = hello.hasValue("Client") ? hello.getString("Client") : "";
        RpcResource prototype = handlers.get(name);
        if (prototype == null) {
            throw new ServiceException("Nieznany zasób serwera: " + name);
        }
        synchronized (connections) {
            // The size includes this connection and any others still in the handshake. With a
            // limit of 2 and two clients connected, the third makes the size 3, which is more than
            // 2, and is refused. A limit of 0 or less means no limit.
            if (config.connectionLimit > 0 && connections.size() > config.connectionLimit) {
                throw new ServiceException("Przekroczono limit połączeń z serwerem: " + config.connectionLimit);
            }
        }
        // Each connection works on its own duplicate, so state opened by one client is not seen by
        // another.
        RpcResource resource = prototype.duplicate();
        resource.init(client, name);
        resource.log(name + " [" + client + (clientName.isEmpty() ? "" : " " + clientName) + "]");
        log(Level.FINE, "Połączenie " + resource.getName());
        return resource;
    }

    private void stopRequest(Socket socket, OutputStream out, String client) throws IOException {
        log(Level.INFO, "Żądanie zatrzymania serwera od klienta " + client);
        // The reply is written before stopping, so the client gets its confirmation before stop
        // closes its socket.
        send(out, new ResultMap().put("Result", true).put("Return", new ResultMap()), client);
        // Stopping runs on its own thread so this handler can return and close its socket while
        // stop, close and the stop action proceed.
        Thread stopper = new Thread(() -> {
            stop();
            close();
            if (stopAction != null) {
                stopAction.run();
            }
        }, "TcpServer-stop");
        stopper.setDaemon(false); // program kończy się dopiero po ServerApp.shutdown
        stopper.start();
    }

    /** Kursor idzie w paczkach po packageSize wierszy {"Result", "Return": [...], "More"}; inne wyniki w całości. */
    private void sendResult(OutputStream out, Object result, String client) throws IOException {
        if (result instanceof ResultCursor) {
            ResultCursor cursor = (ResultCursor) result;
            // Without a positive packageSize, batches hold 100 rows.
            int size = config.packageSize == null || config.packageSize <= 0 ? 100 : config.packageSize;
            // With 100 rows per batch, 250 rows go out as batches of 100, 100 and 50, and only the
            // last has More false. Exactly 100 rows go as one batch, because the read after the
            // 100th row clears more. An empty cursor still sends one empty batch with More false.
            boolean more = cursor.next();
            do {
                JsonArray rows = new JsonArray(JsonType.STRUCT);
                while (more && rows.size() < size) {
                    rows.add(cursor.getRecord());
                    more = cursor.next();
                }
                send(out, new ResultMap().put("Result", true).put("Return", rows).put("More", more), client);
            } while (more);
            cursor.close();
        } else if (result instanceof DataRecord && ((DataRecord) result).has("Result")) {
            // A record that already carries Result is treated as a complete reply and sent
            // unchanged.
            send(out, (DataRecord) result, client);
        } else {
            // A null result is sent as an empty structure, so the client always receives a Return
            // value.
            send(out, new ResultMap().put("Result", true).put("Return", result == null ? new ResultMap() : result), client);
        }
    }

    private static DataRecord errorReply(Exception ex) {
        // Exceptions without a message are wrapped with their toString text, so the error reply
        // still names the exception class.
        if (ex.getMessage() == null) {
            ex = new ServiceException(ex.toString(), ex);
        }
        return new ResultMap().put("Result", false).put("Exception", CommandNames.toStruct(ex));
    }

    private DataRecord receive(InputStream in, String client) throws IOException {
        DataRecord record = protocol.read(in);
        // The incoming record is dumped only after a successful read, and only when a debug file
        // is configured.
        if (record != null && dumping()) {
            dump(client + " -> " + protocol.toText(record));
        }
        return record;
    }

    private void send(OutputStream out, DataRecord record, String client) throws IOException {
        if (dumping()) {
            dump(client + " <- " + protocol.toText(record));
        }
        // Whether output is compressed, and its JSON format, both come from the config for every
        // reply.
        protocol.write(out, record, config.compressed, config.jsonFormat);
    }

    private boolean dumping() {
        return config.debugFile != null && !config.debugFile.isEmpty();
    }

    /** Zrzut transmisji do pliku debugFile. */
    private synchronized void dump(String line) {
        try (Writer w = new FileWriter(config.debugFile, java.nio.charset.StandardCharsets.UTF_8, true)) {
            w.write(DateUtils.now().toDateTimeString() + " " + line + System.lineSeparator());
        } catch (IOException ex) {
            log(Level.WARNING, "Błąd zapisu pliku " + config.debugFile + ": " + ex.getMessage());
        }
    }

    private void log(Level level, String message) {
        // With no logger in the config, all messages are dropped.
        if (config.logger != null) {
            config.logger.log(level, message);
        }
    }

    private void log(Level level, String message, Throwable ex) {
        if (config.logger != null) {
            config.logger.log(level, message, ex);
        }
    }
}
