package unnamed;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Wiersze tabeli bazy w pamięci (bufor CustomerProductBuffer2) uporządkowane wg klucza z kolumn kluczowych.
 * Klucz: liczby dopełnione zerami do 10 cyfr, teksty bez zmian, części rozdzielone znakiem '|'; porządek
 * kluczy jest więc porządkiem liczb, a wiersze o pierwszej części n leżą w przedziale [key(n), key(n+1)).
 */
class IndexedTable {

    private final ColumnMap columns;
    private final String[] keyColumns;
    private final SortedMap<String, Object[]> rows;

    IndexedTable(ColumnMap columns, String[] keyColumns) {
        this(columns, keyColumns, new TreeMap<String, Object[]>());
    }

    private IndexedTable(ColumnMap columns, String[] keyColumns, SortedMap<String, Object[]> rows) {
        this.columns = columns;
        this.keyColumns = keyColumns;
        this.rows = rows;
    }

    static String key(Object[] parts) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                key.append('|');
            }
            key.append(parts[i] instanceof Number ? String.format("%010d", ((Number) parts[i]).longValue()) : String.valueOf(parts[i]).trim());
        }
        return key.toString();
    }

    /** Położenie kolumn tabeli w wierszu o kolumnach src (-1: brak kolumny). */
    int[] findPositions(ColumnMap src) {
        int size = 0;
        for (ColumnDef def : columns.columns.values()) {
            size = Math.max(size, def.getIndex() + 1);
        }
        int[] positions = new int[size];
        java.util.Arrays.fill(positions, -1);
        for (String name : columns.columns.keySet()) {
            ColumnDef found = src.find(name);
            positions[columns.find(name).getIndex()] = found != null ? found.getIndex() : -1;
        }
        return positions;
    }

    /** Dopisuje wiersz albo zastępuje wiersz o tym samym kluczu; positions null - wiersz ma kolumny tabeli. */
    void upsert(int[] positions, Object[] srcRow) {
        Object[] row = srcRow;
        if (positions != null) {
            row = new Object[positions.length];
            for (int i = 0; i < positions.length; i++) {
                row[i] = positions[i] >= 0 ? srcRow[positions[i]] : null;
            }
        }
        Object[] parts = new Object[keyColumns.length];
        for (int i = 0; i < keyColumns.length; i++) {
            parts[i] = row[column(columns, keyColumns[i])];
        }
        rows.put(key(parts), row);
    }

    void remove(String key) {
        rows.remove(key);
    }

    int size() {
        return rows.size();
    }

    Iterator keys() {
        return rows.keySet().iterator();
    }

    /** Wiersze o kluczach od from (włącznie) do to (bez niego). */
    IndexedTable subRange(String from, String to) {
        return new IndexedTable(columns, keyColumns, rows.subMap(from, to));
    }

    boolean hasColumn(String name) {
        return columns.has(name);
    }

    /** Wartość kolumny wiersza o kluczu; brak wiersza - null. */
    Object getValue(String key, String name) {
        int index = column(columns, name);
        Object[] row = rows.get(key);
        return row == null ? null : row[index];
    }

    String getString(String key, String name) {
        Object v = getValue(key, name);
        return v == null ? null : v.toString();
    }

    Integer getInt(String key, String name) {
        return DbValues.toInteger(getValue(key, name));
    }

    BigDecimal getDecimal(String key, String name) {
        return DbValues.toDecimal(getValue(key, name));
    }

    Date getDate(String key, String name) {
        Object v = getValue(key, name);
        return v == null || v instanceof Date ? (Date) v : DbValues.toDateTime(v).toDate();
    }

    /** Ustawia wartość kolumny col w wierszu o kolumnach map. */
    static void setColumn(ColumnMap map, Object[] row, String col, Object value) {
        row[column(map, col)] = value;
    }

    private static int column(ColumnMap map, String name) {
        ColumnDef def = map.find(name);
        if (def == null) {
            throw new DbException("Brak kolumny " + name + " w danych bufora");
        }
        return def.getIndex();
    }
}
