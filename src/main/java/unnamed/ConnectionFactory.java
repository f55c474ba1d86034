package unnamed;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Źródło sesji jednej bazy danych (adres JDBC, użytkownik, hasło).
 */
public class ConnectionFactory {

    private final String url;
    private final String user;
    private final String password;

    public ConnectionFactory(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public DbConnection getConnection() {
        try {
            return new JdbcConnection(DriverManager.getConnection(url, user, password), url, user);
        } catch (SQLException e) {
            throw new DbConnectionException("Błąd połączenia z bazą " + url + ": " + e.getMessage(), e);
        }
    }
}
