package unnamed;

// Parametry połączenia z bazą Pc-Market: adres (ConnectString albo serwer), baza, port, użytkownik, sterownik.
public class ConnectionParams {

    public String server = "";
    public String database = "";
    public int port = 0;
    public String user = "";
    public String driverClass = "";
    public String password = "";
    public int maxConnections = 0;

    public boolean isEmpty() {
        return server == null || server.length() == 0;
    }
}
