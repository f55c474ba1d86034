/*
 * Reads and writes the connection values of one configuration section through ConfigStore.
 * getValue returns an empty string for a missing key. save writes all four keys and logs the
 * change. On ServerStartException it logs the error, shows an error dialog over the owner frame
 * and returns false.
 */
package unnamed;

import java.awt.Frame;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Ustawienia połączenia z bazą w jednej sekcji konfiguracji (np. [Database]):
 * Drivers, ConnectString, UserName, Password
 */
public class DatabaseSettings {

    /**
     * Key names used for both reading and writing; DatabasePanel refers to them when filling its
     * fields.
     */
    static final String DRIVERS = "Drivers";
    static final String CONNECT_STRING = "ConnectString";
    static final String USER_NAME = "UserName";
    static final String PASSWORD = "Password";

    private final String section;
    private final ConfigStore config;
    private final AppLogger logger;
    private final Frame owner;

    public DatabaseSettings(String section, ConfigStore config, AppLogger logger, Frame owner) {
        this.section = section;
        this.config = config;
        this.logger = logger;
        this.owner = owner;
    }

    String getSection() {
        return section;
    }

    String getValue(String key) {
        return config.getString(section, key, "");
    }

    /**
     * Zapis ustawień do konfiguracji
     *
     * @return czy zapis się powiódł
     */
    boolean save(String drivers, String connectString, String userName, String password) {
        try {
            config.setString(section, DRIVERS, drivers);
            config.setString(section, CONNECT_STRING, connectString);
            config.setString(section, USER_NAME, userName);
            config.setString(section, PASSWORD, password);
            // The logger is optional; with null, the change is simply not logged.
            if (logger != null) {
                // The password is deliberately left out of the log message.
                logger.log(Level.INFO, String.format("Zmiana ustawień bazy danych [%s]: %s, %s, %s", section, drivers, connectString, userName));
            }
            return true;
        } catch (ServerStartException ex) {
            if (logger != null) {
                logger.log(Level.SEVERE, "Błąd zapisu ustawień bazy danych [" + section + "]", ex);
            }
            // The owner may be null, in which case JOptionPane centres the dialog on a default
            // frame.
            JOptionPane.showMessageDialog(owner, ex.getMessage(), "Błąd zapisu ustawień bazy danych", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
