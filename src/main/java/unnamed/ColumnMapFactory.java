package unnamed;

/**
 * {@link DbValues} pod inną nazwą; {@code create()} daje pustą mapę kolumn.
 */
public class ColumnMapFactory extends DbValues {

    /**
     * Same as the inherited newColumnMap, under a factory-style name.
     */
    public static ColumnMap create() {
        return newColumnMap();
    }
}
