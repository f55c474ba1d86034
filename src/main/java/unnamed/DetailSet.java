/*
 * Attaches detail rows to master rows as table-valued columns. addDetail reads each detail cursor
 * fully into a list. As a QueryOptions, it adds one TABLE column per detail to the column map and
 * extends each master row with the detail rows whose key columns match it. Groups of detail rows
 * per key string are built lazily and cached. The cache is cleared when the key columns or a
 * detail change, so the key columns must be set before rows are mapped.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// Rekord główny z tabelami szczegółów: każdy wiersz dostaje pole-tabelę z wierszami szczegółu o tym samym kluczu.
public class DetailSet implements QueryOptions {

    /**
     * With no key columns, every master and detail row builds the same key, so each master row
     * gets all rows of each detail.
     */
    private String[] keyColumns = new String[0];
    private final LinkedHashMap<String, ArrayList<DataRecord>> details = new LinkedHashMap<String, ArrayList<DataRecord>>();
    /**
     * Cache from detail name to key string to the matching rows; filled by grouped().
     */
    private final HashMap<String, HashMap<String, JsonArray>> byKey = new HashMap<String, HashMap<String, JsonArray>>();

    public void setKeyColumns(String[] keys) {
        keyColumns = keys;
        // Cached groups were built from the old key columns, so all of them are dropped.
        byKey.clear();
    }

    public void setKeyFields(String[] keys) {
        setKeyColumns(keys);
    }

    /** Szczegół o nazwie name: wiersze kursora (odczytane od razu). */
    public void addDetail(String name, ResultCursor rows) {
        ArrayList<DataRecord> list = new ArrayList<DataRecord>();
        while (rows.next()) {
            list.add(rows.getRecord());
        }
        // The cursor is closed once read. Replacing a detail of the same name keeps its original
        // position in the LinkedHashMap, and its cached groups are dropped.
        rows.close();
        details.put(name, list);
        byKey.remove(name);
    }

    public void add(String name, ResultCursor rows) {
        addDetail(name, rows);
    }

    public void put(String name, ResultCursor rows) {
        addDetail(name, rows);
    }

    private static String keyPart(Object v) {
        if (v instanceof Number) {
            // Normalises numbers so that 5, 5.0 and 5.00, whether Integer or BigDecimal, all give
            // the key part "5"; null gives "null".
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(v);
    }

    private HashMap<String, JsonArray> grouped(String name) {
        HashMap<String, JsonArray> groups = byKey.get(name);
        if (groups == null) {
            groups = new HashMap<String, JsonArray>();
            for (DataRecord r : details.get(name)) {
                StringBuilder key = new StringBuilder();
                for (String k : keyColumns) {
                    // A missing key column counts as null. Each part ends with ';', so keys Id=7
                    // and Kod=A give "7;A;", the same form transformRow builds.
                    key.append(keyPart(r.has(k) ? r.getValue(k) : null)).append(';');
                }
                JsonArray rows = groups.get(key.toString());
                if (rows == null) {
                    rows = new JsonArray(JsonType.STRUCT);
                    groups.put(key.toString(), rows);
                }
                rows.add(r);
            }
            byKey.put(name, groups);
        }
        return groups;
    }

    /** Kolumny źródła i po jednej kolumnie-tabeli na szczegół. */
    public ColumnMap bindColumns(ColumnMap columns) {
        ColumnMap result = new ColumnMap();
        for (Map.Entry<String, ColumnDef> e : columns.columns.entrySet()) {
            result.put(e.getKey(), e.getValue());
        }
        // Detail columns take the indexes after the highest source index, in detail insertion
        // order, matching the order transformRow fills them.
        int index = nextIndex(columns);
        for (String name : details.keySet()) {
            result.put(name, new ColumnDef(index++, JsonType.TABLE));
        }
        return result;
    }

    /** Pierwsza wolna pozycja wiersza (nazwy kolumn źródła mogą się powtarzać). */
    static int nextIndex(ColumnMap columns) {
        int index = 0;
        for (ColumnDef c : columns.columns.values()) {
            index = Math.max(index, c.getIndex() + 1);
        }
        return index;
    }

    /** Wiersz źródła uzupełniony o wiersze szczegółów o kluczu tego wiersza. */
    public Object[] transformRow(ColumnMap from, Object[] row) {
        // Detail values start at row.length, so the row length must equal nextIndex of its columns
        // for them to land where bindColumns placed them.
        Object[] result = new Object[row.length + details.size()];
        System.arraycopy(row, 0, result, 0, row.length);
        StringBuilder key = new StringBuilder();
        for (String k : keyColumns) {
            ColumnDef c = from.find(k);
            // A key column absent from the source is keyed as null, in the same way grouped()
            // treats it.
            key.append(keyPart(c == null ? null : row[c.getIndex()])).append(';');
        }
        int index = row.length;
        for (String name : details.keySet()) {
            JsonArray rows = grouped(name).get(key.toString());
            // A master row with no matching detail rows gets a new empty table, never null.
            result[index++] = rows != null ? rows : new JsonArray(JsonType.STRUCT);
        }
        return result;
    }

    @Override
    public ColumnMap mapColumns(ColumnMap columns) {
        return bindColumns(columns);
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] row) {
        return transformRow(columns, row);
    }
}
