package unnamed;

/**
 * Tablica protokołu: rekordy (STRUCT) albo wartości proste danego typu.
 */
public class JsonArray extends DataRecordList {

    private final JsonType type;

    public JsonArray(JsonType type) {
        this.type = type;
    }

    /**
     * The value is stored as given; nothing checks it against the array's type.
     */
    public void add(Object value) {
        items.add(value);
    }

    public JsonType getType() { return type; }
}
