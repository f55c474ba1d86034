package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * Kolumny wiersza według nazwy (bez względu na wielkość liter).
 */
public class ColumnMap {

    final Map<String, ColumnDef> columns = new TreeMap<String, ColumnDef>(String.CASE_INSENSITIVE_ORDER);

    public void put(String name, ColumnDef def) {
        columns.put(name, def);
    }

    public void a(String name, ColumnDef def) {
        put(name, def);
    }

    /** Zwraca kolumnę lub null, gdy jej nie ma. */
    public ColumnDef find(String name) {
        return columns.get(name);
    }

    public ColumnDef a(String name) {
        return find(name);
    }

    public boolean has(String name) {
        return columns.containsKey(name);
    }
}
