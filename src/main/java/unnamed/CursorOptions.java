package unnamed;

/**
 * {@link QueryOptions} pod inną nazwą.
 */
public interface CursorOptions extends QueryOptions {
}
