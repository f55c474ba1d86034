package unnamed;

/**
 * Kolumna wiersza: położenie w tablicy wartości i typ.
 */
public class ColumnDef {

    private final int index;
    private final JsonType type;

    public ColumnDef(int index, JsonType type) {
        this.index = index;
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public int a() {
        return index;
    }

    public JsonType getType() {
        return type;
    }
}
