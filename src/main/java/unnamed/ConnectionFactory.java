package unnamed;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Źródło sesji jednej bazy danych (adres JDBC, użytkownik, hasło).
 */
public class ConnectionFactory {

    private final String url;
    private final String user;
    private String password;
    private String logPrefix = "";
    private final DocumentNumbering numbering = new DocumentNumbering();

    public ConnectionFactory(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public DbConnection getConnection() {
        try {
            return new JdbcConnection(DriverManager.getConnection(url, user, password), url, user);
        } catch (SQLException e) {
            throw new DbConnectionException(logPrefix + "Błąd połączenia z bazą " + url + ": " + e.getMessage(), e);
        }
    }
    public DbConnection openConnection() { return getConnection(); }
    public DbConnection connect() { return getConnection(); }
    public DbConnection connection() { return getConnection(); }
    public DbConnection borrow() { return getConnection(); }
    /** Opis źródła: użytkownik i adres bazy. */
    public String describe() { return user + " @ " + url; }
    /** Klient serwera TCP (TcpServer): połączenie z zasobem resource. */
    public static RemoteConnection connect(String ip, int port, AppLogger logger, String resource, int timeoutSec, boolean compressed, javax.net.ssl.SSLContext ssl, String clientName, boolean json) { return new RemoteConnection(ip, port, logger, timeoutSec, compressed, ssl, json, new ResultMap().put("Resource", resource).put("Client", clientName)); }

    /** Hasło podane poza adresem JDBC (ConnectionParams.password). */
    public void setPassword(String password) {
        this.password = password;
    }

    /** Numeracja dokumentów zapisywanych w tej bazie (DocumentQueries.createDocument). */
    public DocumentNumbering getNumbering() {
        return numbering;
    }

    /** Przedrostek komunikatów błędów połączenia. */
    public void setLogPrefix(String prefix) {
        logPrefix = prefix == null ? "" : prefix;
    }

    /** Każda sesja ma własne połączenie JDBC, zamykane przez close(): nie ma bezczynnych połączeń do zamknięcia. */
    public void shutdown() {
    }
    public void close() { shutdown(); }
}
