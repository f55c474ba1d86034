package unnamed;

/**
 * Typ wartości pola rekordu (protokół JSON-RPC i kolumny zapytań).
 */
public enum JsonType {
    STRING, INTEGER, BIGDECIMAL, BOOLEAN, DATE, IDENTIFIER, STRUCT, TABLE
}
