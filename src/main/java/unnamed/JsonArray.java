package unnamed;

import java.util.ArrayList;

/**
 * Tablica protokołu: rekordy (STRUCT) albo wartości proste danego typu.
 */
public class JsonArray {

    private final JsonType type;
    private final ArrayList<Object> items = new ArrayList<Object>();

    public JsonArray(JsonType type) {
        this.type = type;
    }

    public void add(Object value) {
        items.add(value);
    }

    public void a(Object value) {
        add(value);
    }

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }
}
