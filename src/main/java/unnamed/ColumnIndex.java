package unnamed;

/**
 * Położenie kolumny w tablicy wartości wiersza i jej typ.
 */
public class ColumnIndex {

    private final int index;
    private final JsonType type;

    /**
     * The constructor is package-private, so only this package creates instances.
     */
    ColumnIndex(int index, JsonType type) {
        this.index = index;
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public int index() { return index; }

    public JsonType getType() {
        return type;
    }
}
