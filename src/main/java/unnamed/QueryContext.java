package unnamed;

/**
 * {@link QueryOptions} pod inną nazwą.
 */
public interface QueryContext extends QueryOptions {
}
