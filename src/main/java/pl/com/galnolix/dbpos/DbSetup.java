/*
 * Creates a database on the server entered in the owner dialog, fills it from SQL scripts bundled
 * as class-path resources and saves the connection to the configuration. createDatabase comes
 * first and stores the new name in the dialog, and createTables reads it back when it saves the
 * connection. createTables runs the engine-specific schema, then the demo data if the launch
 * configuration asks for it. Both methods return null on success or an error message.
 */
package pl.com.galnolix.dbpos;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import unnamed.ServerStartException;

//--- nowa baza POS (lub demo) na serwerze: baza, tabele ze schematu, zapis polaczenia w conf
class DbSetup {

    final ConnectionConfigDialog owner;

    DbSetup(ConnectionConfigDialog owner) {
        this.owner = owner;
    }

    //null gdy baza utworzona, inaczej opis bledu
    String createDatabase() {
        String name = owner.context.context.getDbName();
        // Cleared before the statement runs, so a failed creation leaves the dialog with no
        // database name instead of a stale one.
        owner.setDatabaseName("");
        try (Connection conn = new DbConnectionHelper(owner).connect(); Statement st = conn.createStatement()) {
            String quote = conn.getMetaData().getIdentifierQuoteString();
            st.executeUpdate("create database " + quote + name + quote);
            owner.setDatabaseName(name);
            return null;
        } catch (ClassNotFoundException ex) {
            return MessagesBundle.getInstance().getString("TDbposMainFrame.Brak_sterownika") + ex.getMessage();
        } catch (SQLException ex) {
            return ex.getMessage();
        }
    }

    String createTables() {
        // The resource name comes from the enum constant; for example, type MSSQL gives
        // /pl/com/galnolix/dbpos/sql/pos-MSSQL.sql.
        String schema = "/pl/com/galnolix/dbpos/sql/pos-" + owner.getSelectedDbType().name() + ".sql";
        try (Connection conn = new DbConnectionHelper(owner).connect(); Statement st = conn.createStatement()) {
            String error = runScript(st, schema);
            if (error == null && owner.context.context.isDemoDatabase()) {
                error = runScript(st, "/pl/com/galnolix/dbpos/sql/pos-demo.sql");
            }
            // The connection and marker file are written only after every script has succeeded.
            if (error != null) {
                return error;
            }
            owner.context.saveConnection(owner.getDriverName(), owner.buildConnectionUrl(), owner.getDatabaseName(), "", owner.registerNumberSpinner.getValue().toString());
            owner.context.createTestMarkerFile();
            return null;
        } catch (ClassNotFoundException ex) {
            return MessagesBundle.getInstance().getString("TDbposMainFrame.Brak_sterownika") + ex.getMessage();
        } catch (SQLException | IOException ex) {
            return ex.getMessage();
        } catch (ServerStartException ex) {
            return MessagesBundle.getInstance().getString("TDbposMainFrame.Blad_zapisu_konfiguracji_polaczenia") + ex.getMessage();
        }
    }

    //polecenia rozdzielone srednikiem na koncu wiersza
    private String runScript(Statement st, String resource) throws IOException, SQLException {
        String text;
        try (InputStream in = DbSetup.class.getResourceAsStream(resource)) {
            if (in == null) {
                return MessagesBundle.getInstance().getString("TDbposMainFrame.Brak_schematu_bazy") + resource;
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Splits where a semicolon is followed by optional whitespace and then a line break or the
        // end of the text; for example, "a;\nb;" gives "a" and "b". A semicolon in the middle of a
        // line stays inside its statement.
        for (String sql : text.split(";\\s*(\\r?\\n|$)")) {
            if (!sql.isBlank()) {
                st.executeUpdate(sql);
            }
        }
        return null;
    }
}
