package unnamed;

/**
 * Typ kolumny (drugi zestaw nazw tych samych typów co {@link JsonType}).
 */
public enum DataType {
    STRING, INTEGER, BIGDECIMAL, BOOLEAN, DATE, IDENTIFIER, STRUCT, TABLE
}
