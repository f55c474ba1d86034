/*
 * Gives tests a ConnectionFactory on a local MariaDB database after running the named schema
 * scripts. It also offers helpers that run statements or read one row through that factory.
 */
package unnamed;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Testowa baza MariaDB (127.0.0.1:3306, baza galnolix_test; przygotowuje ją .ci/run)
 * i wczytanie schematu z src/main/resources/sql.
 */
class TestDb {

    static final String URL = "jdbc:mariadb://127.0.0.1:3306/galnolix_test";

    static ConnectionFactory factory(String... schemas) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "galnolix", "galnolix");
                Statement st = c.createStatement()) {
            for (String schema : schemas) {
                try (InputStream in = TestDb.class.getResourceAsStream("/sql/" + schema + ".sql")) {
                    // Splits on a semicolon followed by whitespace up to a line end, so a
                    // semicolon inside a line does not split. Chunks holding only blank or --
                    // comment lines are skipped.
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n"))
                        if (!sql.replaceAll("(?m)^--.*$", "").isBlank())
                            st.execute(sql);
                }
            }
        }
        // The factory is created only after every script has run.
        return new ConnectionFactory(URL, "galnolix", "galnolix");
    }

    static void sql(ConnectionFactory db, String... statements) {
        DbConnection c = db.getConnection();
        for (String s : statements) {
            // All statements share one connection, which is closed once at the end.
            DbUtil.executeStatement(c, s, "", false);
        }
        c.close();
    }

    static DataRecord row(ConnectionFactory db, String query) {
        return DbUtil.queryRecord(db.getConnection(), query, DbUtil.newParams(), null, true);
    }
}
