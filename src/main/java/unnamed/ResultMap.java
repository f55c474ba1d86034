package unnamed;

/**
 * Rekord z zapisem pól (wiersz zapytania, struktura odpowiedzi).
 */
public class ResultMap extends DataRecord {

    /**
     * Returns this so that puts can be chained.
     */
    public ResultMap put(String name, Object value) {
        fields.put(name, value);
        return this;
    }

    public ResultMap putString(String name, String value) { return put(name, value); }
    public ResultMap putArray(String name, JsonArray value) { return put(name, value); }
}
