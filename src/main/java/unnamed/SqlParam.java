package unnamed;

/**
 * Parametr zapytania: nazwany ({@code :nazwa}) albo pozycyjny ({@code ?}, numer od 1).
 */
public class SqlParam {

    final String name;
    final int index;
    final Object value;

    SqlParam(String name, int index, Object value) {
        this.name = name;
        this.index = index;
        this.value = value;
    }
}
