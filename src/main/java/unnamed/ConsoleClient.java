/*
 * Sends one stop request to a server console. The factory methods build the client either plain,
 * with a caller-chosen compression flag, or over TLS with an SSL context built from the client
 * certificate and trusted store. run() then builds a remote connection whose hello map carries the
 * stop flag, and closes it.
 */
package unnamed;

import javax.net.ssl.SSLContext;

/**
 * Klient konsoli serwera: wysyła żądanie zatrzymania serwera.
 */
public class ConsoleClient {

    /**
     * Timeout in seconds handed to the remote connection in run().
     */
    private static final int TIMEOUT_SEC = 30;

    private final String host;
    private final int port;
    private final AppLogger logger;
    private final boolean compressed;
    private final boolean json;
    private final SSLContext ssl;

    private ConsoleClient(String host, int port, AppLogger logger, boolean compressed, boolean json, SSLContext ssl) {
        this.host = host;
        this.port = port;
        this.logger = logger;
        this.compressed = compressed;
        this.json = json;
        this.ssl = ssl;
    }

    public static ConsoleClient create(String host, int port, AppLogger logger, boolean compressed, boolean json) {
        // No SSL context is set here, unlike createSecure.
        return new ConsoleClient(host, port, logger, compressed, json, null);
    }

    /** Połączenie TLS: certyfikat klienta i zaufane certyfikaty (PKCS12). */
    public static ConsoleClient createSecure(String host, int port, AppLogger logger, boolean json,
            String certificate, String certificatePassword, String trustedRepository, String trustedRepositoryPassword) {
        try {
            // Compression is always off for the TLS client. Any exception while building the SSL
            // context is wrapped in ClientException, which keeps the original as its cause.
            return new ConsoleClient(host, port, logger, false, json, RpcProtocol.sslContext(certificate,
                    certificatePassword, trustedRepository, trustedRepositoryPassword));
        } catch (Exception ex) {
            throw new ClientException("Błąd certyfikatu klienta: " + ex.getMessage(), ex);
        }
    }

    /** Żądanie zatrzymania serwera. */
    public void run() {
        ResultMap hello = new ResultMap();
        hello.put("Client", "ConsoleClient");
        hello.put("Stop", true);
        // The connection gets nothing but the hello map and is closed right after construction; no
        // reply is read here.
        new RemoteConnection(host, port, logger, TIMEOUT_SEC, compressed, ssl, json, hello).close();
    }
}
