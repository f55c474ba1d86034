package unnamed;

// Adres JDBC bazy: pełny ConnectString bez zmian, inaczej adres MariaDB z serwera, portu i bazy.
public class JdbcUrlBuilder {

    public static String build(String server, String database, int port, String applicationName) {
        if (server.startsWith("jdbc:")) {
            return server;
        }
        return "jdbc:mariadb://" + server + (port > 0 ? ":" + port : "") + "/" + database;
    }
}
