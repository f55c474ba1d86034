/*
 * Builds ConnectionParams from a config section, then extracts the port and database from
 * ConnectString with ADDRESS; when nothing matches, port stays 0 and database stays empty.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Odczyt parametrów połączenia z sekcji [Database]: Drivers, ConnectString, UserName, Password (hasło poza adresem).
public class ConnectionParamsLoader {

    private static final Pattern ADDRESS = Pattern.compile("//[^:/;?]+(?::([0-9]+))?/([^;?]+)");

    public static ConnectionParams load(DbConfig config) {
        ConnectionParams p = new ConnectionParams();
        p.driverClass = config.getString("Drivers", "");
        p.user = config.getString("UserName", "");
        p.server = config.getString("ConnectString", "");
        p.password = config.getString("Password", "");
        Matcher m = ADDRESS.matcher(p.server);
        if (m.find()) {
            p.port = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
            p.database = m.group(2);
        }
        return p;
    }
}
