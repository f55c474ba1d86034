package unnamed;

/**
 * {@link QueryOptions} pod inną nazwą.
 */
public interface ResultHandler extends QueryOptions {
}
