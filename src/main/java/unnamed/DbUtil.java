package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Wykonywanie poleceń SQL z parametrami {@code :nazwa} lub {@code ?}.
 * Każda metoda: (połączenie, SQL, parametry, ..., zamknij połączenie po wykonaniu).
 * Błąd SQL zgłasza {@link DbException}.
 */
public class DbUtil {

    public static ArrayList newParams() {
        return new ArrayList();
    }

    public static ArrayList newParamList() {
        return newParams();
    }

    public static ArrayList a() {
        return newParams();
    }

    public static SqlParam param(String name, Object value) {
        return new SqlParam(name, value);
    }

    public static SqlParam stringParam(String name, Object value) {
        return param(name, value);
    }

    /** Lista z jednym parametrem. */
    public static ArrayList paramList(String name, Object value) {
        ArrayList params = newParams();
        params.add(param(name, value));
        return params;
    }

    public static ArrayList b(String name, Object value) {
        return paramList(name, value);
    }

    public static ResultCursor query(DbConnection conn, String sql, ArrayList params, QueryOptions options,
            boolean closeConnection) {
        try (PreparedStatement ps = prepare(conn, sql, params, false); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            ColumnMap source = new ColumnMap();
            for (int i = 1; i <= md.getColumnCount(); i++)
                source.put(md.getColumnLabel(i), new ColumnDef(i - 1, jsonType(md.getColumnType(i))));
            ColumnMap columns = source;
            if (options != null) {
                columns = options.a(source);
                if (columns == source)
                    columns = options.buildColumnMap(source);
            }
            ArrayList<DataRecord> rows = new ArrayList<DataRecord>();
            while (rs.next()) {
                Object[] row = new Object[md.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = DbValues.fromJdbc(rs.getObject(i + 1));
                if (options != null) {
                    row = options.a(source, row);
                    if (row != null)
                        row = options.mapRow(source, row);
                    if (row == null)
                        continue;
                }
                ResultMap rec = new ResultMap();
                for (String name : columns.columns.keySet())
                    rec.put(name, row[columns.find(name).getIndex()]);
                rows.add(rec);
            }
            return new ResultCursor(rows);
        } catch (SQLException e) {
            throw new DbException(e.getMessage() + " [" + sql + "]", e);
        } finally {
            if (closeConnection)
                conn.close();
        }
    }

    public static ResultCursor queryCursor(DbConnection conn, String sql, ArrayList params, QueryOptions options,
            boolean closeConnection) {
        return query(conn, sql, params, options, closeConnection);
    }

    public static ResultCursor a(DbConnection conn, String sql, ArrayList params, QueryOptions options,
            boolean closeConnection) {
        return query(conn, sql, params, options, closeConnection);
    }

    /** Pierwszy wiersz zapytania albo null. */
    public static DataRecord querySingle(DbConnection conn, String sql, ArrayList params, QueryOptions options,
            boolean closeConnection) {
        ResultCursor c = query(conn, sql, params, options, closeConnection);
        return c.next() ? c.current() : null;
    }

    public static DataRecord queryRecord(DbConnection conn, String sql, ArrayList params, QueryOptions options,
            boolean closeConnection) {
        return querySingle(conn, sql, params, options, closeConnection);
    }

    public static DataRecord b(DbConnection conn, String sql, ArrayList params, QueryOptions options,
            boolean closeConnection) {
        return querySingle(conn, sql, params, options, closeConnection);
    }

    /**
     * Wykonuje polecenie. Dla INSERT, gdy podano zapytanie o klucz ({@code identitySql}),
     * zwraca klucz nadany przez bazę albo -1; w pozostałych przypadkach liczbę zmienionych wierszy.
     */
    public static int execute(DbConnection conn, String sql, ArrayList params, String identitySql,
            boolean closeConnection) {
        boolean insert = identitySql != null && !identitySql.isEmpty()
                && sql.trim().toLowerCase().matches("(?s)(set identity_insert.*)?insert.*");
        try (PreparedStatement ps = prepare(conn, sql, params, insert)) {
            int count = ps.executeUpdate();
            if (!insert)
                return count;
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return keys.next() && keys.getInt(1) != 0 ? keys.getInt(1) : -1;
            }
        } catch (SQLException e) {
            throw new DbException(e.getMessage() + " [" + sql + "]", e);
        } finally {
            if (closeConnection)
                conn.close();
        }
    }

    public static int executeStatement(DbConnection conn, String sql, String identitySql, boolean closeConnection) {
        return execute(conn, sql, newParams(), identitySql, closeConnection);
    }

    /**
     * Zamienia {@code :nazwa} (poza napisami w cudzysłowach) na {@code ?} i wiąże wartości
     * parametrów według nazwy, bez względu na wielkość liter. Parametry nieużyte w poleceniu są pomijane.
     */
    private static PreparedStatement prepare(DbConnection conn, String sql, ArrayList params, boolean insert)
            throws SQLException {
        StringBuilder jdbcSql = new StringBuilder();
        ArrayList<String> names = new ArrayList<String>();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote != 0) {
                if (ch == quote)
                    quote = 0;
            } else if (ch == '\'' || ch == '"' || ch == '`') {
                quote = ch;
            } else if (ch == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                int end = i + 1;
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end)))
                    end++;
                names.add(sql.substring(i + 1, end));
                jdbcSql.append('?');
                i = end - 1;
                continue;
            }
            jdbcSql.append(ch);
        }
        PreparedStatement ps = insert ? conn.prepareInsert(jdbcSql.toString())
                : conn.prepareStatement(jdbcSql.toString());
        for (int i = 0; i < names.size(); i++) {
            SqlParam found = null;
            for (Object o : params) {
                if (names.get(i).equalsIgnoreCase(((SqlParam) o).name))
                    found = (SqlParam) o;
            }
            if (found == null) {
                ps.close();
                throw new DbException("Brak wartości parametru :" + names.get(i) + " [" + sql + "]");
            }
            Object value = DbValues.toJdbc(found.value);
            if (value == null)
                ps.setNull(i + 1, Types.NULL);
            else
                ps.setObject(i + 1, value);
        }
        return ps;
    }

    private static JsonType jsonType(int sqlType) {
        switch (sqlType) {
        case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
            return JsonType.INTEGER;
        case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
            return JsonType.BIGDECIMAL;
        case Types.BIT: case Types.BOOLEAN:
            return JsonType.BOOLEAN;
        case Types.DATE: case Types.TIMESTAMP: case Types.TIME:
            return JsonType.DATE;
        default:
            return JsonType.STRING;
        }
    }
}
