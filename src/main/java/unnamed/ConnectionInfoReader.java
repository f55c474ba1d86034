/*
 * Copies five keys of one configuration section (Drivers, ConnectString, UserName, Password,
 * SerialNo) into a new ConnectionInfo, each defaulting to an empty string when absent.
 */
package unnamed;

/**
 * Odczyt parametrów połączenia z bazą z sekcji konfiguracji.
 */
public class ConnectionInfoReader {

    private ConnectionInfoReader() {
    }

    public static ConnectionInfo read(ConfigStore settings, String section) {
        ConnectionInfo ci = new ConnectionInfo();
        ci.driverClassName = settings.getString(section, "Drivers", "");
        ci.serverName = settings.getString(section, "ConnectString", "");
        ci.userName = settings.getString(section, "UserName", "");
        ci.databaseName = settings.getString(section, "Password", "");
        ci.password = settings.getString(section, "SerialNo", "");
        return ci;
    }
}
