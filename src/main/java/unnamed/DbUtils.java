package unnamed;

/**
 * Pomocnicze operacje na sesji bazy.
 */
public class DbUtils {

    private DbUtils() {
    }

    public static boolean checkFlag(DbConnection c, boolean cl) { return testConnection(c, cl); }

    /** Czy baza odpowiada na proste zapytanie; błąd połączenia - DbConnectionException. */
    public static boolean testConnection(DbConnection conn, boolean closeConnection) {
        try {
            return DbUtil.queryOne(conn, "select 1 as Test", DbUtil.newParams(), null, false) != null;
        } finally {
            if (closeConnection) {
                conn.close();
            }
        }
    }
}
