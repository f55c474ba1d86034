package unnamed;

/**
 * Nazwany parametr zapytania ({@code :nazwa}).
 */
public class SqlParam {

    final String name;
    final Object value;

    SqlParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
