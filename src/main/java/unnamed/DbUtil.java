/*
 * Runs SQL on a DbConnection. prepare turns :name and ? placeholders into JDBC positions and binds
 * SqlParam values converted by DbValues.toJdbc. query reads the whole result into memory,
 * optionally reshapes columns and rows through QueryOptions or merges consecutive rows through a
 * RecordMapper, and returns ResultMap records in a ResultCursor. execute runs updates and inserts,
 * reading generated keys for inserts. Each runner wraps SQLException in DbException with the SQL
 * text appended, and with closeConnection set it closes the connection in finally, on success or
 * failure.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Wykonywanie poleceń SQL z parametrami {@code :nazwa} lub {@code ?}.
 * Każda metoda: (połączenie, SQL, parametry, ..., zamknij połączenie po wykonaniu).
 * Błąd SQL zgłasza {@link DbException}.
 */
public class DbUtil {

    /**
     * prepare casts every element to SqlParam, so any other element type fails with
     * ClassCastException when the statement is bound.
     */
    public static ArrayList newParams() {
        return new ArrayList();
    }

    public static ArrayList newParamList() {
        return newParams();
    }

    public static ArrayList createParamList() { return newParams(); }
    public static ArrayList newParameterList() { return newParams(); }
    public static ArrayList newBindings() { return newParams(); }
    public static ArrayList createParams() { return newParams(); }
    public static ArrayList defaultArgs() { return newParams(); }
    public static ArrayList defaultTypes() { return newParams(); }
    public static ArrayList noParams() { return newParams(); }

    public static SqlParam param(String name, Object value) {
        // Index 0 marks a named parameter. Positional parameters are numbered from 1, and named
        // ones are matched ignoring case.
        return new SqlParam(name, 0, value);
    }

    public static SqlParam stringParam(String n, Object v) { return param(n, v); }
    public static SqlParam intParam(String n, Object v) { return param(n, v); }
    public static SqlParam textParam(String n, Object v) { return param(n, v); }
    public static SqlParam createParam(String n, Object v) { return param(n, v); }
    public static SqlParam createParameter(String n, Object v) { return param(n, v); }
    public static SqlParam newParam(String n, Object v) { return param(n, v); }
    /** Wynik z kolumną column jako identyfikatorem (DocumentRef ze słownika lookup). */
    public static QueryOptions identifierColumn(String column, DictionaryLookup lookup) { return new IdentifierColumnOptions(column, lookup); }
    public static SqlParam bind(String n, Object v) { return param(n, v); }
    public static SqlParam dateParam(String n, Object v) { return param(n, v); }
    public static SqlParam timestampParam(String n, Object v) { return param(n, v); }
    public static SqlParam decimalParam(String n, Object v) { return param(n, v); }
    public static SqlParam namedParam(String n, Object v) { return param(n, v); }
    /** Parametr o pustej wartości (NULL) typu type. */
    public static SqlParam nullParam(String n, SqlType type) { return param(n, type); }

    /** Lista z jednym parametrem. */
    public static ArrayList paramList(String name, Object value) {
        // A fresh list on each call, so the caller can add more parameters without affecting
        // others.
        ArrayList params = newParams();
        params.add(param(name, value));
        return params;
    }

    public static ArrayList paramsOf(String n, Object v) { return paramList(n, v); }
    public static ArrayList stringParams(String n, Object v) { return paramList(n, v); }

    public static ResultCursor query(DbConnection conn, String sql, ArrayList params, QueryOptions options,
            boolean closeConnection) {
        // try-with-resources closes the ResultSet and then the statement before the catch and
        // finally blocks run. Statements are therefore closed before the connection.
        try (PreparedStatement ps = prepare(conn, sql, params, false); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            // Keys are column labels. Indexes are shifted to zero-based so they address the row
            // arrays built below, while JDBC columns stay one-based.
            ColumnMap source = new ColumnMap();
            for (int i = 1; i <= md.getColumnCount(); i++)
                source.put(md.getColumnLabel(i), new ColumnDef(i - 1, jsonType(md.getColumnType(i))));
            // Without options the result keeps the query's own columns unchanged.
            ColumnMap columns = options == null ? source : columns(options, source);
            // The whole result is buffered before mapping. Grouping must look ahead to the next
            // row, and the ResultSet is closed once the try ends.
            ArrayList<Object[]> raw = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[md.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = DbValues.fromJdbc(rs.getObject(i + 1));
                raw.add(row);
            }
            ArrayList<DataRecord> rows = new ArrayList<DataRecord>();
            // A RecordMapper reshapes rows only through grouping; other options go through rowOf
            // one row at a time. The two paths never combine.
            for (Object[] row : options instanceof RecordMapper ? groups((RecordMapper) options, source, raw) : raw) {
                if (options != null && !(options instanceof RecordMapper))
                    row = rowOf(options, source, row);
                // A null from any rowOf stage, or from a group's final mapRow, drops that row from
                // the result.
                if (row == null)
                    continue;
                ResultMap rec = new ResultMap();
                // Values are read at the index the output ColumnMap declares. A mapped row must
                // place each value where its column definition points; for example, columnMapping
                // puts its single column at index 0.
                for (String name : columns.columns.keySet())
                    rec.put(name, row[columns.find(name).getIndex()]);
                rows.add(rec);
            }
            // The cursor walks the in-memory list, so no database resource stays open after
            // return.
            return new ResultCursor(rows);
        } catch (SQLException e) {
            throw new DbException(e.getMessage() + " [" + sql + "]", e);
        } finally {
            // DbConnection.close rolls back an open transaction. Passing true therefore discards
            // any uncommitted work on this connection.
            if (closeConnection)
                conn.close();
        }
    }

    public static ResultCursor queryCursor(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return query(c, s, p, o, cl); }
    public static ResultCursor openCursor(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return query(c, s, p, o, cl); }
    public static ResultCursor openQuery(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return query(c, s, p, o, cl); }
    public static ResultCursor openQuery(DbConnection c, String s, QueryOptions o, boolean cl) { return query(c, s, newParams(), o, cl); }
    public static ResultCursor select(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return query(c, s, p, o, cl); }
    public static ResultCursor executeQuery(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return query(c, s, p, o, cl); }
    public static ResultCursor executeCursor(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return query(c, s, p, o, cl); }
    /** Surowe wiersze z mapą kolumn (ładowanie IndexedTable). */
    public static QueryRows executeQuery(DbConnection c, String s, ArrayList p, boolean cl) { return QueryRows.read(c, s, p, cl); }
    /** Czas serwera bazy. */
    public static DateTimeValue readDbDate(DbConnection c, boolean cl) { return DbValues.toDateTime(querySingle(c, "select getdate() as czas", newParams(), null, cl).getValue("czas")); }

    /** Pierwszy wiersz zapytania albo null. */
    public static ResultMap querySingle(DbConnection conn, String sql, ArrayList params, QueryOptions options,
            boolean closeConnection) {
        // The full result is still read; only its first record is returned.
        ResultCursor c = query(conn, sql, params, options, closeConnection);
        // The cast holds because query builds every row as a ResultMap.
        return c.next() ? (ResultMap) c.current() : null;
    }
    public static ResultMap queryRecord(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap selectOne(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap queryOne(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap queryFirst(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap fetchRow(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap queryRow(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap findFirst(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap selectRow(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap selectSingle(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap queryFirstRow(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap queryValue(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap selectValue(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap querySingleRow(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }
    public static ResultMap selectRecord(DbConnection c, String s, ArrayList p, QueryOptions o, boolean cl) { return querySingle(c, s, p, o, cl); }

    /**
     * Wykonuje polecenie. Dla INSERT zwraca klucz wiersza (nadany przez bazę albo podany jawnie); bez klucza -1, gdy
     * podano zapytanie o klucz ({@code identitySql}), inaczej liczbę wierszy; w pozostałych przypadkach liczbę zmienionych wierszy.
     */
    public static int execute(DbConnection conn, String sql, ArrayList params, String identitySql,
            boolean closeConnection) {
        // identitySql is never executed here. Its presence only decides what an insert returns
        // when no key comes back.
        boolean identity = identitySql != null && !identitySql.isEmpty();
        // Matches only text starting with insert, optionally preceded by a set identity_insert
        // statement; (?s) lets that prefix span lines. For example, "  INSERT into t" is an
        // insert, while "update t" or a statement opening with a comment is not.
        boolean insert = sql.trim().toLowerCase().matches("(?s)(set identity_insert.*)?insert.*");
        // Inserts go through prepareInsert so the driver returns generated keys.
        try (PreparedStatement ps = prepare(conn, sql, params, insert)) {
            int count = ps.executeUpdate();
            if (!insert)
                return count;
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // A non-zero first key wins. Otherwise the result is -1 when identitySql was
                // given, or else the update count. So an insert of one row without a key returns
                // -1 with identitySql and 1 without it.
                return keys.next() && keys.getInt(1) != 0 ? keys.getInt(1) : identity ? -1 : count;
            }
        } catch (SQLException e) {
            // Appending the SQL lets the log show which statement failed.
            throw new DbException(e.getMessage() + " [" + sql + "]", e);
        } finally {
            // Runs after the statement is closed, even when executeUpdate threw.
            if (closeConnection)
                conn.close();
        }
    }

    public static int executeStatement(DbConnection c, String s, String i, boolean cl) { return execute(c, s, newParams(), i, cl); }
    public static int executeSql(DbConnection c, String s, String i, boolean cl) { return execute(c, s, newParams(), i, cl); }
    public static int execute(DbConnection c, String s, String i, boolean cl) { return execute(c, s, newParams(), i, cl); }
    public static int update(DbConnection c, String s, ArrayList p, String i, boolean cl) { return execute(c, s, p, i, cl); }
    public static int executeUpdate(DbConnection c, String s, ArrayList p, String i, boolean cl) { return execute(c, s, p, i, cl); }

    /** Nazwy kolumn tabeli; {@code contains} bez względu na wielkość liter. */
    public static HashSet<String> getColumnNames(DbConnection conn, String table, boolean closeConnection) {
        // Only contains is overridden: it lowercases its argument to match the lowercase names
        // stored below. remove still needs lowercase input, and a non-String argument fails the
        // cast.
        HashSet<String> names = new HashSet<String>() {
            @Override
            public boolean contains(Object name) {
                return super.contains(((String) name).toLowerCase());
            }
        };
        // The condition 1=0 returns no rows but full metadata. The table name is part of the SQL
        // text, because identifiers cannot be bound parameters.
        try (PreparedStatement ps = conn.prepareStatement("select * from " + table + " where 1=0");
                ResultSet rs = ps.executeQuery()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                names.add(rs.getMetaData().getColumnLabel(i).toLowerCase());
            return names;
        } catch (SQLException e) {
            throw new DbException(e.getMessage() + " [" + table + "]", e);
        } finally {
            if (closeConnection)
                conn.close();
        }
    }
    public static HashSet<String> columnNames(DbConnection c, String t, boolean cl) { return getColumnNames(c, t, cl); }
    public static HashSet<String> columnSet(DbConnection c, String t, boolean cl) { return getColumnNames(c, t, cl); }

    /** Czy tabela istnieje. */
    public static boolean tableExists(String table, DbConnection conn, boolean closeConnection) {
        try {
            // Any DbException counts as absence, so a permission error also yields false.
            getColumnNames(conn, table, closeConnection);
            return true;
        } catch (DbException e) {
            return false;
        }
    }
    /** Czy tabela istnieje i ma wiersze. */
    public static boolean tableHasRows(String table, DbConnection conn, boolean closeConnection) {
        try {
            // A missing table also raises DbException here, which gives false rather than an
            // error.
            return querySingle(conn, "select count(*) as Ile from " + table, newParams(), null, closeConnection)
                    .getInt("Ile") > 0;
        } catch (DbException e) {
            return false;
        }
    }
    public static boolean checkTable(String t, DbConnection c, boolean cl) { return tableExists(t, c, cl); }
    public static boolean checkTableExists(String t, DbConnection c, boolean cl) { return tableExists(t, c, cl); }

    /**
     * Zapytanie ograniczone do n pierwszych wierszy w dialekcie bazy: {@code select top n ...} (MS SQL, Sybase)
     * albo {@code ... limit n}.
     */
    public static String limitRows(DbConnection conn, int n, String sql) {
        DbType type = conn.getDbType();
        // These dialects take the limit at the end, after any order by clause.
        if (type == DbType.MYSQL || type == DbType.POSTGRESQL)
            return sql + " limit " + n;
        // Inserts "top n " after a leading select and optional distinct, ignoring case. For n = 5,
        // "select distinct a from t" becomes "select distinct top 5 a from t". SQL not starting
        // with select is returned unchanged.
        return sql.replaceFirst("(?is)^(\\s*select\\s+(distinct\\s+)?)", "$1top " + n + " ");
    }
    /** Jak limitRows; przy closeConnection zamyka połączenie (użyte tylko do rozpoznania dialektu). */
    public static String limitRows(DbConnection conn, int n, boolean closeConnection, String sql) {
        // The connection is used only to read its type, and the finally block closes it even if
        // that read fails.
        try {
            return limitRows(conn, n, sql);
        } finally {
            if (closeConnection)
                conn.close();
        }
    }
    public static String limitQuery(DbConnection c, int n, boolean cl, String s) { return limitRows(c, n, cl, s); }
    public static String limitRowsAutoClose(DbConnection c, int n, boolean cl, String s) { return limitRows(c, n, cl, s); }
    public static String limitQuery(DbConnection c, int n, String s) { return limitRows(c, n, s); }
    public static String limitSql(DbConnection c, int n, String s) { return limitRows(c, n, s); }
    public static String limit(DbConnection c, int n, String s) { return limitRows(c, n, s); }
    public static String applyLimit(DbConnection c, int n, String s) { return limitRows(c, n, s); }
    public static String prepareQuery(DbConnection c, int n, String s) { return limitRows(c, n, s); }
    public static String wrapSubquery(DbConnection c, int n, String s) { return limitRows(c, n, s); }

    /** Warunek listy identyfikatorów: {@code " in (1,2,3)"}. */
    public static String inClause(Integer[] ids) {
        // The values are written straight into the text. An empty array gives " in ()", and a null
        // element appears as null.
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids)
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        return " in (" + sb + ")";
    }

    /**
     * Zamienia {@code :nazwa} (poza napisami w cudzysłowach) na {@code ?} i wiąże wartości: parametry
     * nazwane bez względu na wielkość liter, pozycyjne według numeru. Parametry nieużyte są pomijane.
     */
    private static PreparedStatement prepare(DbConnection conn, String sql, ArrayList params, boolean insert)
            throws SQLException {
        StringBuilder jdbcSql = new StringBuilder();
        ArrayList<String> names = new ArrayList<String>();
        // Zero means outside quotes; otherwise this holds the opening quote character until the
        // same character closes it. A doubled '' inside a string closes and reopens it, so the
        // scan stays inside.
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote != 0) {
                if (ch == quote)
                    quote = 0;
            } else if (ch == '\'' || ch == '"' || ch == '`') {
                quote = ch;
            } else if (ch == '?') {
                // The ? itself is copied by the append below. Only its slot is recorded, with a
                // null name meaning positional.
                names.add(null);
            } else if (ch == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                // Reached only for a ':' followed by an identifier start and not preceded by
                // another ':'. A PostgreSQL cast such as x::int therefore stays as text.
                int end = i + 1;
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end)))
                    end++;
                // For ":Id, :Name" the name is "Id" and the scan stops at the comma.
                names.add(sql.substring(i + 1, end));
                jdbcSql.append('?');
                // The loop's i++ resumes at the character after the name, and continue skips
                // copying the name into the SQL.
                i = end - 1;
                continue;
            }
            jdbcSql.append(ch);
        }
        PreparedStatement ps = insert ? conn.prepareInsert(jdbcSql.toString())
                : conn.prepareStatement(jdbcSql.toString());
        // Counts only ? slots, starting at 1, since named slots do not advance it. In "a = :x and
        // b = ?" the names are [x, null]; ? takes parameter 1 and is bound at JDBC index 2.
        int position = 0;
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (name == null)
                position++;
            SqlParam found = null;
            // The whole list is scanned, so a later duplicate overrides an earlier one. Named
            // parameters have index 0, and positions start at 1, so the two kinds never match each
            // other.
            for (Object o : params) {
                SqlParam p = (SqlParam) o;
                if (name == null ? p.index == position : name.equalsIgnoreCase(p.name))
                    found = p;
            }
            if (found == null) {
                // The caller never receives the statement on failure, so it is closed here before
                // throwing.
                ps.close();
                throw new DbException("Brak wartości parametru " + (name == null ? "nr " + position : ":" + name)
                        + " [" + sql + "]");
            }
            Object value = DbValues.toJdbc(found.value);
            // A null value is bound with Types.NULL, since setObject alone cannot infer a type.
            if (value == null)
                ps.setNull(i + 1, Types.NULL);
            else
                ps.setObject(i + 1, value);
        }
        return ps;
    }

    /** Kolumny wyniku: pierwsza z metod przekształcenia, która zmienia kolumny źródła. */
    private static ColumnMap columns(QueryOptions o, ColumnMap source) {
        // All six hooks are called, in this order, before any result is checked. The first result
        // that is not the same object as source wins, and returning source means "no change".
        for (ColumnMap c : new ColumnMap[] { o.a(source), o.createColumns(source),
                o.defineColumns(source), o.describeColumns(source), o.mapColumns(source), o.buildColumns(source) }) {
            if (c != source)
                return c;
        }
        return source;
    }

    private static Object[] rowOf(QueryOptions o, ColumnMap source, Object[] row) {
        // Each stage receives the previous stage's row. A null at any stage stops the chain and
        // drops the row.
        row = o.a(source, row);
        row = row == null ? null : o.mapRow(source, row);
        return row == null ? null : o.convertRow(source, row);
    }

    /** Wiersze z grup kolejnych wierszy źródła (grupa kończy się, gdy test nowej grupy da true). */
    private static ArrayList<Object[]> groups(RecordMapper m, ColumnMap source, ArrayList<Object[]> raw) {
        // Rows are grouped only while consecutive. Equal keys separated by another row form
        // separate groups.
        ArrayList<Object[]> result = new ArrayList<Object[]>();
        ArrayList group = new ArrayList();
        for (int i = 0; i < raw.size(); i++) {
            group.add(raw.get(i));
            Object[] next = i + 1 < raw.size() ? raw.get(i + 1) : null;
            // The last row always closes its group. Otherwise the three tests run in order, and
            // the first true one ends the group.
            if (next == null || m.isDifferent(source, raw.get(i), next) || m.differs(source, raw.get(i), next)
                    || m.updateRow(source, raw.get(i), next)) {
                Object[] row = m.readRow(source, group);
                // Uses the first non-null of readRow, aggregateRows and mapRow for the group.
                row = row != null ? row : m.aggregateRows(source, group);
                result.add(row != null ? row : m.mapRow(source, group));
                // A new list is created rather than cleared, because the mapper may keep a
                // reference to the finished group.
                group = new ArrayList();
            }
        }
        return result;
    }

    private static JsonType jsonType(int sqlType) {
        // Any type not listed, such as VARCHAR, CHAR or BLOB, is read as STRING.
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

    /** Dokładnie jeden wiersz zapytania; gdy go nie ma, {@link DbException} z tekstem errorText. */
    public static ResultMap query(DbConnection conn, String sql, ArrayList params, QueryOptions options,
            String errorText, boolean closeConnection) {
        // With closeConnection set, the connection is closed before the exception for a missing
        // row is thrown.
        ResultMap row = querySingle(conn, sql, params, options, closeConnection);
        if (row == null)
            throw new DbException(errorText);
        return row;
    }
    public static ResultMap queryMapped(DbConnection c, String s, ArrayList p, QueryOptions o, String e, boolean cl) {
        return query(c, s, p, o, e, cl);
    }
    public static ResultMap queryForRecord(DbConnection c, String s, ArrayList p, QueryOptions o, String e, boolean cl) { return query(c, s, p, o, e, cl); }
    public static ResultMap queryRecord(DbConnection c, String s, ArrayList p, QueryOptions o, String e, boolean cl) { return query(c, s, p, o, e, cl); }
    public static ResultMap executeQuery(DbConnection c, String s, ArrayList p, QueryOptions o, String e, boolean cl) { return query(c, s, p, o, e, cl); }

    public static ArrayList refParam(String name, DocumentRef ref, DictionaryLookup lookup) {
        // The reference is turned into its id through the lookup and bound as one named parameter.
        return paramList(name, lookup.lookupId(ref));
    }
    public static ArrayList refParams(String n, DocumentRef r, DictionaryLookup l) { return refParam(n, r, l); }
}
