/*
 * Base for table rows held in a map of column values that is looked up without regard to letter
 * case, with a generic save and static query helpers. Values come from a DataRecord, skipping
 * nested records and lists. save checks which columns the table has, decides between update and
 * insert by querying for the key, and writes only known columns. It stamps Zmiana with
 * CURRENT_TIMESTAMP where the table has that column. copyDocumentRows copies a shop document's
 * rows into a head-office document, using the same column check.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Wiersz tabeli z kluczem: pola z rekordu, zapis tylko kolumn, które tabela ma (wstawienie albo zmiana).
public abstract class TableEntity extends BaseEntity {

    /**
     * Column names per table, keyed by lower-case table name. Each set is read once and kept for
     * the life of the class. Access goes through a synchronized block.
     */
    private static final Map<String, Set<String>> columnCache = new HashMap<String, Set<String>>();

    private final String table;
    private final String[] keys;
    private final boolean generatedKey;

    /** generatedKey: ostatnią kolumnę klucza nadaje baza przy wstawieniu. */
    protected TableEntity(String table, String[] keys, boolean generatedKey, DataRecord record) {
        this.table = table;
        this.keys = keys;
        this.generatedKey = generatedKey;
        values = new HashMap();
        if (record != null) {
            for (Map.Entry<String, Object> e : record.fields.entrySet()) {
                Object v = e.getValue();
                // Nested records and record lists are skipped, so only scalar fields become column
                // values.
                if (!(v instanceof DataRecord) && !(v instanceof DataRecordList)) {
                    values.put(e.getKey(), v);
                }
            }
        }
    }

    public Object get(String column) {
        return findValue(column);
    }

    private Object findValue(String column) {
        // An exact match is tried first; otherwise the first key equal ignoring case wins, so
        // get("towid") finds a value stored as "TowId". null stands both for a missing column and
        // for a null value.
        if (values.containsKey(column)) {
            return values.get(column);
        }
        for (Object k : values.keySet()) {
            if (((String) k).equalsIgnoreCase(column)) {
                return values.get(k);
            }
        }
        return null;
    }

    protected void set(String column, Object value) {
        // Other spellings of the same column are removed before the put, so setting "TowId" after
        // "TOWID" leaves a single entry. Iterating over an array copy lets keys be removed during
        // the loop.
        for (Object k : values.keySet().toArray()) {
            if (((String) k).equalsIgnoreCase(column) && !k.equals(column)) {
                values.remove(k);
            }
        }
        values.put(column, value);
    }

    protected Integer intOf(String column) {
        return DbValues.toInteger(findValue(column));
    }

    protected int intOf(String column, int nullValue) {
        Integer v = intOf(column);
        return v == null ? nullValue : v.intValue();
    }

    protected String textOf(String column) {
        Object v = findValue(column);
        return v == null ? null : v.toString();
    }

    protected Money moneyOf(String column) {
        Object v = findValue(column);
        // Money values are returned as they are; any other non-null value is converted through
        // DbValues.toDecimal.
        return v == null ? null : v instanceof Money ? (Money) v : new Money(DbValues.toDecimal(v));
    }

    protected DateTimeValue dateOf(String column) {
        return DbValues.toDateTime(findValue(column));
    }

    /** Pola z rekordu (zmiana wartości wiersza). */
    public void applyRecord(DataRecord record) {
        for (Map.Entry<String, Object> e : record.fields.entrySet()) {
            if (!(e.getValue() instanceof DataRecord) && !(e.getValue() instanceof DataRecordList)) {
                set(e.getKey(), e.getValue());
            }
        }
    }

    public void refresh() { initOriginalValues(); }

    /** Rekord wszystkich pól wiersza. */
    public DataRecord toRecord() {
        return getRecord(true);
    }

    public DataRecord getRecord() {
        return getRecord(true);
    }

    /** Zostawia tylko podane pola (przy zapisie częściowym). */
    protected void clearValues() {
        values.clear();
    }

    private static Set<String> columns(String table, DbConnection conn) {
        synchronized (columnCache) {
            // The lookup key is lower-cased, so "Towar" and "TOWAR" share one cache entry.
            Set<String> cols = columnCache.get(table.toLowerCase());
            if (cols == null) {
                cols = DbUtil.getColumnNames(conn, table, false);
                columnCache.put(table.toLowerCase(), cols);
            }
            return cols;
        }
    }

    /**
     * Zapis: przy update zmiana istniejącego wiersza o tym kluczu, w pozostałych przypadkach wstawienie
     * (klucz nadawany przez bazę trafia do pola). Zwraca true, gdy wiersz już istniał.
     */
    public boolean save(boolean update, DbConnection conn, boolean close) {
        try {
            Set<String> cols = columns(table, conn);
            List<String> keyList = Arrays.asList(keys);
            ArrayList params = DbUtil.newParams();
            StringBuilder where = new StringBuilder();
            boolean keysSet = true;
            // Every key column adds to the WHERE clause and a d-prefixed parameter, even when its
            // value is null. keysSet turns false if any key is null, as for a new row whose
            // generated Id is still unset.
            for (String k : keys) {
                Object v = findValue(k);
                keysSet &= v != null;
                where.append(where.length() == 0 ? " where " : " and ").append(k).append(" = :d").append(k);
                params.add(DbUtil.param("d" + k, v));
            }
            // Existence is checked only when update is true and every key has a value. Otherwise
            // the row is inserted, so save(false, ...) inserts even when that key already exists.
            boolean exists = update && keysSet
                    && DbUtil.querySingle(conn, "select 1 as Jest from " + table + where, params, null, false) != null;
            ArrayList names = new ArrayList();
            for (Object k : values.keySet()) {
                String name = (String) k;
                // nowy wiersz: pola bez wartości dostają domyślne wartości kolumn (np. Towar.Rezerwa2 = '')
                if (cols.contains(name) && !name.equalsIgnoreCase("Zmiana") && (exists || values.get(k) != null)
                        && !(exists && keyList.stream().anyMatch(name::equalsIgnoreCase))
                        && !(!exists && generatedKey && name.equalsIgnoreCase(keys[keys.length - 1]))) {
                    names.add(name);
                    // Value parameters carry the plain column name while key parameters carry a d
                    // prefix, so a key column written on insert does not clash with its WHERE
                    // parameter.
                    params.add(DbUtil.param(name, values.get(k)));
                }
            }
            // Zmiana never comes from the values; when the table has it, it gets CURRENT_TIMESTAMP
            // on both update and insert.
            boolean stamp = cols.contains("Zmiana");
            StringBuilder sql = new StringBuilder();
            if (exists) {
                for (Object n : names) {
                    sql.append(sql.length() == 0 ? "" : ", ").append(n).append(" = :").append(n);
                }
                if (stamp) {
                    sql.append(sql.length() == 0 ? "" : ", ").append("Zmiana = CURRENT_TIMESTAMP");
                }
                // An existing row with nothing to set and no Zmiana column gets no statement, but
                // save still returns true.
                if (sql.length() > 0) {
                    DbUtil.execute(conn, "update " + table + " set " + sql + where, params, "", false);
                }
            } else {
                StringBuilder vals = new StringBuilder();
                for (Object n : names) {
                    sql.append(sql.length() == 0 ? "" : ", ").append(n);
                    vals.append(vals.length() == 0 ? ":" : ", :").append(n);
                }
                if (stamp) {
                    sql.append(sql.length() == 0 ? "" : ", ").append("Zmiana");
                    vals.append(vals.length() == 0 ? "" : ", ").append("CURRENT_TIMESTAMP");
                }
                // With generatedKey, the "id" argument asks execute for the new identity. A
                // positive result is stored in the last key column, so a later save(true, ...)
                // finds the row.
                int id = DbUtil.execute(conn, "insert into " + table + " (" + sql + ") values (" + vals + ")", params,
                        generatedKey ? "id" : "", false);
                if (generatedKey && id > 0) {
                    set(keys[keys.length - 1], Integer.valueOf(id));
                }
            }
            return exists;
        } finally {
            // The connection is closed in finally, so also when the SQL fails.
            if (close) {
                conn.close();
            }
        }
    }

    /** Parametry zapytania z par nazwa, wartość. */
    protected static ArrayList params(Object... nameValues) {
        ArrayList params = DbUtil.newParams();
        // Pairs are read two at a time, and a trailing name without a value is ignored: ("a", 1,
        // "b") binds only a.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            params.add(DbUtil.param((String) nameValues[i], nameValues[i + 1]));
        }
        return params;
    }

    protected static DataRecord first(DbConnection conn, String sql, boolean close, Object... nameValues) {
        return DbUtil.querySingle(conn, sql, params(nameValues), null, close);
    }

    protected static ResultCursor select(DbConnection conn, String sql, boolean close, Object... nameValues) {
        return DbUtil.query(conn, sql, params(nameValues), null, close);
    }

    protected static int exec(DbConnection conn, String sql, boolean close, Object... nameValues) {
        return DbUtil.execute(conn, sql, params(nameValues), "", close);
    }

    /**
     * Kopia wierszy dokumentu sklepu (SklepId, SklepDokId) z tabeli lustra do tabeli dokumentu centrali (DokId):
     * kolumny wspólne obu tabel, towar sklepu zamieniony na towar centrali (SklepTowar.TowId).
     */
    public static void copyDocumentRows(DbConnection conn, String from, String to, int shopId, int docId, int newDocId,
            boolean close) {
        try {
            // Destination columns come from the same cache, so only columns present in the target
            // table are copied.
            Set<String> target = columns(to, conn);
            ResultCursor rows = select(conn, "select * from " + from + " where SklepId = :dSklepId and SklepDokId = :dSklepDokId",
                    false, "dSklepId", shopId, "dSklepDokId", docId);
            while (rows.next()) {
                DataRecord row = rows.getRecord();
                ArrayList params = DbUtil.newParams();
                StringBuilder names = new StringBuilder("DokId");
                StringBuilder vals = new StringBuilder(":DokId");
                params.add(DbUtil.param("DokId", newDocId));
                // When the target has TowId and the source row has SklepTowId, TowId is the
                // head-office product mapped in SklepTowar for this shop. With no mapping,
                // firstInt gives null and TowId is inserted as null.
                if (target.contains("TowId") && row.hasValue("SklepTowId")) {
                    params.add(DbUtil.param("TowId", firstInt(conn, "select TowId from SklepTowar where SklepId = :dSklepId"
                            + " and SklepTowId = :dSklepTowId", "TowId", false, "dSklepId", shopId, "dSklepTowId", row.getValue("SklepTowId"))));
                    names.append(", TowId");
                    vals.append(", :TowId");
                }
                for (Map.Entry<String, Object> e : row.fields.entrySet()) {
                    String n = e.getKey();
                    // Source DokId, TowId, SklepId and Zmiana are never copied. DokId is always
                    // newDocId, TowId comes only from the mapping, and Zmiana is left to the
                    // destination.
                    if (target.contains(n) && !n.equalsIgnoreCase("DokId") && !n.equalsIgnoreCase("TowId")
                            && !n.equalsIgnoreCase("SklepId") && !n.equalsIgnoreCase("Zmiana")) {
                        names.append(", ").append(n);
                        vals.append(", :").append(n);
                        params.add(DbUtil.param(n, e.getValue()));
                    }
                }
                // One insert runs per source row; a document with no rows inserts nothing.
                DbUtil.execute(conn, "insert into " + to + " (" + names + ") values (" + vals + ")", params, "", false);
            }
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    protected static Integer firstInt(DbConnection conn, String sql, String column, boolean close, Object... nameValues) {
        DataRecord r = first(conn, sql, close, nameValues);
        // null when the query returns no row.
        return r == null ? null : r.getInt(column);
    }
}
