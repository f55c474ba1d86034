package unnamed;

/**
 * Przekształcenie wierszy zapytania: kolumny wyniku i wiersz wyniku (null pomija wiersz).
 * Implementacje nadpisują jedną z par nazw; pozostałe zwracają dane bez zmian.
 */
public interface QueryOptions {

    default ColumnMap a(ColumnMap source) {
        return source;
    }

    default ColumnMap buildColumnMap(ColumnMap source) {
        return source;
    }

    default Object[] a(ColumnMap source, Object[] row) {
        return row;
    }

    default Object[] mapRow(ColumnMap source, Object[] row) {
        return row;
    }
}
