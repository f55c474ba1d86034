package unnamed;

/**
 * Typ kolumny SQL. Podany jako wartość parametru oznacza pustą wartość (NULL) tego typu.
 */
public enum SqlType {
    STRING, INTEGER, NUMBER, BOOLEAN, TIMESTAMP
}
