package unnamed;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rekord nazwanych wartości: wiersz zapytania albo struktura protokołu.
 * Nazwy pól bez względu na wielkość liter; odczyt brakującego pola zgłasza {@link JsonException}.
 */
public class DataRecord {

    protected final Map<String, Object> fields = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    public boolean hasValue(String name) {
        return fields.get(name) != null;
    }

    public Object getValue(String name) {
        if (!fields.containsKey(name))
            throw new JsonException("Brak pola " + name);
        return fields.get(name);
    }

    public Object b(String name) {
        return getValue(name);
    }

    public String getString(String name) {
        Object v = getValue(name);
        return v == null ? null : v.toString();
    }

    public String h(String name) {
        return getString(name);
    }

    public Integer getInt(String name) {
        return DbValues.toInteger(getValue(name));
    }

    public BigDecimal getDecimal(String name) {
        return DbValues.toDecimal(getValue(name));
    }

    public Boolean getBoolean(String name) {
        return DbValues.toBoolean(getValue(name));
    }

    public Boolean d(String name) {
        return getBoolean(name);
    }
}
