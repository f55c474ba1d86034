/*
 * Immutable holder of one field name, set once at construction.
 */
package unnamed;

/**
 * Pole rekordu (DataRecord.fields()).
 */
public class RecordField {

    private final String name;

    RecordField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
