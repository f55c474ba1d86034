/*
 * Runs the configuration dialog's database tasks against live MariaDB and PostgreSQL servers,
 * taking addresses and credentials from environment variables or defaults. Each test creates
 * uniquely named databases over an administrative JDBC connection and records them in created, so
 * that dropDatabases removes them afterwards. It then builds a dialog whose address, login and
 * password fields come from server(). Finally it checks what was written to the temporary config
 * file, to the server list files and to the databases themselves.
 */
package pl.com.galnolix.dbpos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import unnamed.ConfigStore;

//zadania konfiguratora na serwerach SQL (MariaDB i PostgreSQL na 127.0.0.1, adresy i loginy z .ci/run):
//lista baz i zapis polaczenia, nowa baza POS (i demo), tryb PC-Market (tylkopolaczenie).
//Metody spod sprawdzenia klucza wywolywane wprost; samo sprawdzenie nie jest omijane.
class DbposDatabaseTest {

    @TempDir
    Path dir;

    /**
     * Holds {engine, database name} pairs to drop after each test. A name may include quotes when
     * it has to be dropped case-sensitively.
     */
    private final List<String[]> created = new ArrayList<>();

    //engine -> {adres, login, haslo}
    private static String[] server(String engine) {
        // Any engine other than mariadb gets the PostgreSQL settings; the string postgresql itself
        // is never compared.
        if (engine.equals("mariadb")) {
            return new String[]{env("DBPOS_MARIADB_SERVER", "127.0.0.1,3306"),
                env("DBPOS_MARIADB_USER", "dbpos"), env("DBPOS_MARIADB_PASSWORD", "dbpos")};
        }
        return new String[]{env("DBPOS_PG_SERVER", "127.0.0.1,55432"),
            env("DBPOS_PG_USER", "postgres"), env("DBPOS_PG_PASSWORD", "dbpos")};
    }

    private static String env(String name, String def) {
        String value = System.getenv(name);
        // A blank variable counts as unset, so an empty export still gives the default.
        return value == null || value.isBlank() ? def : value;
    }

    private static Connection admin(String engine, String db) throws SQLException {
        String[] s = server(engine);
        // Addresses are kept as host,port like the dialog's address field, but JDBC URLs need
        // host:port, so the comma is swapped.
        String hostPort = s[0].replace(',', ':');
        String url = engine.equals("mariadb") ? "jdbc:mariadb://" + hostPort + "/" + db
                : "jdbc:postgresql://" + hostPort + "/" + (db.isEmpty() ? "postgres" : db);
        return DriverManager.getConnection(url, s[1], s[2]);
    }

    private String newDbName(String engine) {
        // nanoTime in base 36 gives a short lowercase suffix that differs between calls. The name
        // is registered before creation, so cleanup also covers a creation that fails halfway.
        String name = "dbpos_t" + Long.toString(System.nanoTime(), 36);
        created.add(new String[]{engine, name});
        return name;
    }

    private void createDb(String engine, String name, String serial) throws SQLException {
        try (Connection c = admin(engine, ""); Statement st = c.createStatement()) {
            // The name is not quoted, so PostgreSQL folds it to lower case. The lowercase names
            // from newDbName keep both servers consistent.
            st.executeUpdate("create database " + name);
        }
        // With a serial, a minimal Konfig table holding the _Serial/SerialNo row is added for the
        // serial-number lookup to read.
        if (serial != null) {
            try (Connection c = admin(engine, name); Statement st = c.createStatement()) {
                st.executeUpdate("create table Konfig (ParGrupa varchar(40), ParNazwa varchar(60), ParWartosc varchar(255))");
                st.executeUpdate("insert into Konfig values ('_Serial', 'SerialNo', '" + serial + "')");
            }
        }
    }

    @AfterEach
    void dropDatabases() throws SQLException {
        for (String[] db : created) {
            try (Connection c = admin(db[0], ""); Statement st = c.createStatement()) {
                // PostgreSQL refuses to drop a database that has open sessions, and with (force)
                // ends them first; MariaDB gets no clause. if exists lets names that were
                // registered but never created pass.
                st.executeUpdate("drop database if exists " + db[1] + (db[0].equals("mariadb") ? "" : " with (force)"));
            }
        }
    }

    private ConnectionConfigDialog dialog(String engine, String... args) throws Exception {
        Path conf = dir.resolve("pcpos7.conf");
        Files.writeString(conf, "[LocalDatabase]\n");
        // Two fixed slots come before the extra arguments: the config path, then engine=.
        String[] all = new String[args.length + 2];
        all[0] = conf.toString();
        all[1] = "engine=" + engine;
        System.arraycopy(args, 0, all, 2, args.length);
        ConnectionConfigDialog d = new ConnectionConfigDialog(new DatabaseConfigWriter(new LaunchConfig(all)));
        String[] s = server(engine);
        // The fields are overwritten after construction, replacing the engine defaults the dialog
        // filled in with the live server settings.
        d.addressField.setText(s[0]);
        d.loginField.setText(s[1]);
        d.passwordField.setText(s[2]);
        return d;
    }

    private String conf(String section, String key) {
        // A new ConfigStore is read on every call, so values the dialog wrote later are seen. A
        // missing key gives null.
        return new ConfigStore(dir.resolve("pcpos7.conf").toFile()).getString(section, key, null);
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void chosenDatabaseFromListIsWrittenToLocalDatabase(String engine) throws Exception {
        String name = newDbName(engine);
        createDb(engine, name, null);
        ConnectionConfigDialog d = dialog(engine);

        DbConnectionHelper helper = new DbConnectionHelper(d);
        // null means the list loaded without error. The message argument prints the whole list if
        // the name is missing.
        assertNull(helper.loadDatabaseList());
        assertTrue(helper.getDatabaseNames().contains(name), helper.getDatabaseNames().toString());

        //jak saveConfig po wyborze z listy (bez System.exit)
        d.setDatabaseName(name);
        d.registerNumberSpinner.setValue(3);
        // The user name saved is the database name and the password is empty. NrKasy is the
        // spinner value as a string, here "3".
        d.context.saveConnection(d.getDriverName(), d.buildConnectionUrl(), d.getDatabaseName(), "", d.registerNumberSpinner.getValue().toString());
        d.context.createTestMarkerFile();
        d.context.context.saveServerList(d.addressField.getText(), d.getSelectedDbType());

        String url = conf("LocalDatabase", "ConnectString");
        assertEquals(d.getSelectedDbType().getDriverClass(), conf("LocalDatabase", "Drivers"));
        // The expected URL is the type's prefix, then host:port, then / and the name. For example,
        // a server given as host,3306 yields a URL ending in host:3306/ followed by the name.
        assertEquals(d.getSelectedDbType().getUrlPrefix() + server(engine)[0].replace(',', ':') + "/" + name, url);
        assertEquals(name, conf("LocalDatabase", "UserName"));
        assertEquals("", conf("LocalDatabase", "Password"));
        assertEquals("3", conf("LocalDatabase", "NrKasy"));
        assertTrue(Files.isRegularFile(dir.resolve("mssql.tst")));
        String lst = engine.equals("mariadb") ? "serverMYSQL.lst" : "serverPOSTGRESQL.lst";
        // MariaDB is written under the MYSQL list file name.
        assertEquals(server(engine)[0], Files.readString(dir.resolve(lst)));
        try (Connection c = DriverManager.getConnection(url, server(engine)[1], server(engine)[2])) {
            assertTrue(c.isValid(5));
        }
        d.dispose();
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void wrongPasswordGivesErrorInsteadOfList(String engine) throws Exception {
        ConnectionConfigDialog d = dialog(engine);
        d.passwordField.setText("zle-haslo");
        DbConnectionHelper helper = new DbConnectionHelper(d);
        assertNotNull(helper.loadDatabaseList());
        assertTrue(helper.getDatabaseNames().isEmpty());
        d.dispose();
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void newDemoDatabaseGetsPosTablesAndIsWritten(String engine) throws Exception {
        String name = newDbName(engine);
        ConnectionConfigDialog d = dialog(engine, "dbname=" + name, "bazademo");
        // The bazademo argument plus setDemoDatabase(true) make createTables seed the demo rows;
        // three Towar rows are expected.
        d.context.context.setDemoDatabase(true);
        DbSetup setup = new DbSetup(d);
        assertNull(setup.createDatabase());
        assertNull(setup.createTables());

        try (Connection c = admin(engine, name); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select count(*) from Towar")) {
            rs.next();
            assertEquals(3, rs.getInt(1));
            // These queries only prove that Dok and PozDok exist with these columns; the results
            // are closed unread.
            st.executeQuery("select DokId, KasaId, Data, Wartosc from Dok").close();
            st.executeQuery("select DokId, Kolejnosc, TowId, Ilosc from PozDok").close();
        }
        assertEquals(d.getSelectedDbType().getUrlPrefix() + server(engine)[0].replace(',', ':') + "/" + name,
                conf("LocalDatabase", "ConnectString"));
        assertEquals("1", conf("LocalDatabase", "NrKasy"));

        //drugi raz ta sama nazwa: blad serwera zamiast nadpisania
        DbSetup again = new DbSetup(d);
        // Creating the same name again must return the server's error text instead of reusing the
        // database.
        assertNotNull(again.createDatabase());
        d.dispose();
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void newDatabaseHasEmptyPosTables(String engine) throws Exception {
        String name = newDbName(engine);
        ConnectionConfigDialog d = dialog(engine, "dbname=" + name);
        d.context.context.setDemoDatabase(false);
        DbSetup setup = new DbSetup(d);
        assertNull(setup.createDatabase());
        assertNull(setup.createTables());
        try (Connection c = admin(engine, name); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select count(*) from Towar")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
        d.dispose();
    }

    @Test
    void newPostgresDatabaseKeepsTheCapitalsOfItsName() throws Exception {
        // The capital T makes case matter on PostgreSQL. The cleanup entry is quoted, so the drop
        // targets that exact name.
        String name = "dbpos_T" + Long.toString(System.nanoTime(), 36);
        created.add(new String[]{"postgresql", "\"" + name + "\""});
        ConnectionConfigDialog d = dialog("postgresql", "dbname=" + name);
        d.context.context.setDemoDatabase(false);
        DbSetup setup = new DbSetup(d);
        assertNull(setup.createDatabase());
        assertNull(setup.createTables());
        // The saved user name must keep its capital letter.
        assertEquals(name, conf("LocalDatabase", "UserName"));
        d.dispose();
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void exchangeOnlyModeSavesSerialNumberAsPassword(String engine) throws Exception {
        String name = newDbName(engine);
        // One database with a serial number and one without, to cover both outcomes of
        // fetchSerialNumber.
        createDb(engine, name, "PCM-0042");
        String bare = newDbName(engine);
        createDb(engine, bare, null);
        ConnectionConfigDialog d = dialog(engine, "tylkopolaczenie");
        assertTrue(d.pcmMode);

        DbConnectionHelper helper = new DbConnectionHelper(d);
        assertNull(helper.loadDatabaseList());
        assertTrue(helper.getDatabaseNames().contains(name));

        //baza bez numeru seryjnego: blad
        d.setDatabaseName(bare);
        // Without the Konfig serial row, fetchSerialNumber returns error text.
        assertNotNull(new DbConnectionHelper(d).fetchSerialNumber());

        //jak saveNewDatabaseConfig (bez System.exit)
        d.setDatabaseName(name);
        assertNull(helper.fetchSerialNumber());
        assertEquals("PCM-0042", helper.serialNumber);
        d.setAdminPassword(helper.serialNumber);
        // In this mode the serial number becomes the password, and the register number is passed
        // empty.
        d.context.saveConnection(d.getDriverName(), d.buildConnectionUrl(), d.getDatabaseName(), d.getAdminPassword(), "");
        d.context.context.saveServerList(d.addressField.getText(), d.getSelectedDbType());

        // The connection goes to ExchangeEngine instead of LocalDatabase, with no NrKasy key, and
        // the address goes to serverPCM.lst.
        assertEquals("PCM-0042", conf("ExchangeEngine", "Password"));
        assertEquals(name, conf("ExchangeEngine", "UserName"));
        assertNull(conf("ExchangeEngine", "NrKasy"));
        assertNull(conf("LocalDatabase", "ConnectString"));
        assertEquals(server(engine)[0], Files.readString(dir.resolve("serverPCM.lst")));
        d.dispose();
    }
}
