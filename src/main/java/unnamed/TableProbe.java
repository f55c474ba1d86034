package unnamed;

// Sprawdzenie wersji bazy: czy tabela istnieje (błąd daje false, nie wyjątek).
public class TableProbe {

    public static boolean exists(String table, DbConnection conn, boolean release) {
        try {
            return DbUtil.tableExists(table, conn, release);
        } catch (Throwable e) {
            return false;
        }
    }
}
