package unnamed;

/**
 * {@link DbUtil} pod inną nazwą, z parametrami pozycyjnymi ({@code ?}, numer od 1).
 */
public class DataSourceFactory extends DbUtil {

    /**
     * The parameter has no name and a 1-based index that matches the order of ? in the SQL;
     * singleParam uses index 1.
     */
    public static SqlParam param(int index, Object value) {
        return new SqlParam(null, index, value);
    }

    public static SqlParam intParam(int i, Object v) { return param(i, v); }
    public static SqlParam textParam(int i, Object v) { return param(i, v); }

    /** Wynik z jedną kolumną column zapytania, pod nazwą name. */
    public static QueryOptions columnMapping(String column, String name) {
        return new QueryOptions() {
            @Override
            public ColumnMap defineColumns(ColumnMap columns) {
                ColumnMap result = DbValues.newColumnMap();
                // An unknown column name makes get return null, and this line then throws
                // NullPointerException. The column lookup ignores case.
                result.put(name, new ColumnDef(0, columns.get(column).getType()));
                return result;
            }

            @Override
            public Object[] mapRow(ColumnMap columns, Object[] row) {
                // Must stay consistent with defineColumns: the single output value sits at index
                // 0.
                return new Object[] {row[columns.get(column).getIndex()]};
            }
        };
    }
    public static QueryOptions singleColumn(String column, String name) { return columnMapping(column, name); }

    /** Źródło sesji bazy z danych logowania (każda sesja to nowe połączenie DriverManager: czas i wielkość puli bez użycia). */
    public static ConnectionFactory create(Credentials c, int timeoutSeconds, String logPrefix, int poolSize, AppLogger logger) { ConnectionFactory f = new ConnectionFactory(c.getUrl(), c.getPart(0), c.getPart(1)); f.setLogPrefix(logPrefix + " "); return f; }
    /** Źródło połączeń z adresu JDBC (hasło, jeśli jest, w adresie) i nazwy użytkownika. */
    public static ConnectionFactory create(String url, String user, String logPrefix, int poolSize, AppLogger logger) { ConnectionFactory f = new ConnectionFactory(url, user, null); f.setLogPrefix(logPrefix + " "); return f; }

    public static ColumnDef columnDef(int index, DataType type) {
        return new ColumnDef(index, type);
    }

    public static SqlParam indexedParam(int index, Object value) { return param(index, value); }

    /** Lista z jednym parametrem pozycyjnym. */
    public static java.util.ArrayList singleParam(Object value) {
        java.util.ArrayList params = newParams();
        params.add(param(1, value));
        return params;
    }

    public static java.util.ArrayList singleRefParam(DocumentRef ref, DictionaryLookup lookup) {
        // Binds whatever id the lookup returns for ref as parameter 1.
        return singleParam(lookup.lookupId(ref));
    }
    public static java.util.ArrayList singleIdParam(DocumentRef r, DictionaryLookup l) { return singleRefParam(r, l); }

    /** Wiersze zapytania bez przekształcenia. */
    public static QueryOptions emptyMapper() {
        return new QueryOptions() { };
    }
}
