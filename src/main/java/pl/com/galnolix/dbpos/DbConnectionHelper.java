/*
 * Opens JDBC connections from the driver, URL, login and password currently in the owner dialog,
 * and uses them to list the server's databases or read a serial number. Each operation opens and
 * closes its own connection, so every call uses the dialog's current values. Results are kept
 * here: loadDatabaseList refills the list that getDatabaseNames returns, and fetchSerialNumber
 * sets serialNumber. Failures come back as message strings, not exceptions.
 */
package pl.com.galnolix.dbpos;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

//--- polaczenie z serwerem SQL z danymi z okna: lista baz i numer seryjny bazy PCM
class DbConnectionHelper {

    final ConnectionConfigDialog owner;
    String serialNumber = "";
    private final ArrayList<String> databaseNames = new ArrayList<>();

    DbConnectionHelper(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    /**
     * Class.forName loads the driver class by name so that DriverManager can find it; a missing
     * driver reaches the callers as ClassNotFoundException, and they turn it into a message.
     */
    Connection connect() throws ClassNotFoundException, SQLException {
        Class.forName(owner.getDriverName());
        return DriverManager.getConnection(owner.buildConnectionUrl(), owner.getLogin(), owner.getPassword());
    }

    //null gdy polaczenie sie udalo, inaczej opis bledu
    String loadDatabaseList() {
        // Cleared first, so a failed connection leaves an empty list instead of the previous
        // server's names.
        databaseNames.clear();
        String sql;
        switch (owner.getSelectedDbType()) {
            case MySQL:
                sql = "select schema_name from information_schema.schemata"
                        + " where schema_name not in ('information_schema', 'mysql', 'performance_schema', 'sys') order by schema_name";
                break;
            case POSTGRESQL:
                sql = "select datname from pg_database where not datistemplate and datname <> 'postgres' order by datname";
                break;
            case MSSQL:
                sql = "select name from sys.databases where database_id > 4 order by name";
                break;
            // Any other database type builds no query; the connection is still tested, and success
            // is reported with an empty list.
            default:
                sql = null;
        }
        try (Connection conn = connect()) {
            if (sql != null) {
                try (PreparedStatement st = conn.prepareStatement(sql); ResultSet rs = st.executeQuery()) {
                    while (rs.next()) {
                        databaseNames.add(rs.getString(1));
                    }
                }
            }
            return null;
        } catch (ClassNotFoundException ex) {
            return MessagesBundle.getInstance().getString("TDbposMainFrame.Brak_sterownika") + ex.getMessage();
        } catch (SQLException ex) {
            return ex.getMessage();
        }
    }

    ArrayList<String> getDatabaseNames() {
        return databaseNames;
    }

    //numer seryjny wybranej bazy PCM (Konfig: _Serial/SerialNo)
    String fetchSerialNumber() {
        // Reset before the query, so on any failure the field stays empty instead of keeping an
        // earlier serial.
        serialNumber = "";
        try (Connection conn = connect();
                PreparedStatement st = conn.prepareStatement(
                        "select ParWartosc from Konfig where ParGrupa = '_Serial' and ParNazwa = 'SerialNo'");
                ResultSet rs = st.executeQuery()) {
            // Only the first row is read; a missing row, an SQL null or a whitespace-only value
            // counts as no serial number and is reported together with the database name.
            if (rs.next() && rs.getString(1) != null && !rs.getString(1).isBlank()) {
                serialNumber = rs.getString(1).trim();
                return null;
            }
            return MessagesBundle.getInstance().getString("TDbposMainFrame.Brak_numeru_seryjnego_w_bazie") + owner.getDatabaseName();
        } catch (ClassNotFoundException ex) {
            return MessagesBundle.getInstance().getString("TDbposMainFrame.Brak_sterownika") + ex.getMessage();
        } catch (SQLException ex) {
            return ex.getMessage();
        }
    }
}
