package unnamed;

/**
 * Kolumna wiersza: położenie w tablicy wartości i typ.
 */
public class ColumnDef extends ColumnIndex {

    public ColumnDef(int index, JsonType type) {
        super(index, type);
    }

    public ColumnDef(int index, DataType type) {
        this(index, JsonType.valueOf(type.name()));
    }
}
