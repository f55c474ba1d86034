/*
 * Maps column names to ColumnDef entries, each holding an array position and a JsonType. Every
 * add, define, addColumn and put overload ends in put(String, ColumnDef), and every lookup alias
 * ends in find or has, so changing those two methods changes all callers.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * Kolumny wiersza według nazwy (bez względu na wielkość liter).
 */
public class ColumnMap {

    /**
     * CASE_INSENSITIVE_ORDER makes "Nazwa" and "NAZWA" one key, so a second put under either
     * spelling replaces the first definition and size stays 1.
     */
    final Map<String, ColumnDef> columns = new TreeMap<String, ColumnDef>(String.CASE_INSENSITIVE_ORDER);

    public void put(String name, ColumnDef def) {
        columns.put(name, def);
    }

    public void add(String n, ColumnDef d) { put(n, d); }
    public void add(String n, int i, JsonType t) { put(n, i, t); }
    public void addColumn(String n, ColumnDef d) { put(n, d); }
    public void put(String n, int index, JsonType type) { put(n, new ColumnDef(index, type)); }
    public void define(String n, int i, JsonType t) { put(n, i, t); }
    public void addColumn(String n, int i, JsonType t) { put(n, i, t); }

    /** Zwraca kolumnę lub null, gdy jej nie ma. */
    public ColumnDef find(String name) {
        // Returns null for an unknown name instead of throwing.
        return columns.get(name);
    }

    public ColumnDef get(String n) { return find(n); }
    public ColumnDef getColumn(String n) { return find(n); }
    public ColumnDef indexOf(String n) { return find(n); }

    public boolean has(String name) {
        return columns.containsKey(name);
    }
    public boolean contains(String n) { return has(n); }
    public boolean hasColumn(String n) { return has(n); }

    public int size() {
        return columns.size();
    }
}
