package unnamed;

/**
 * Parametry połączenia z bazą z sekcji konfiguracji ([Database], [CloudAdminDb]).
 */
public class ConnectionInfo {

    /** Drivers - klasa sterownika JDBC */
    public String driverClassName = "";
    /** ConnectString - adres JDBC bazy */
    public String serverName = "";
    /** UserName */
    public String userName = "";
    /** Password */
    public String databaseName = "";
    /** SerialNo - numer seryjny bazy */
    public String password = "";
}
