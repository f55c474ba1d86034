package unnamed;

/**
 * {@link DbUtil} pod inną nazwą.
 */
public class SqlHelper extends DbUtil {
}
