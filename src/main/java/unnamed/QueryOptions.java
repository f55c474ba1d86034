package unnamed;

/**
 * Przekształcenie wierszy zapytania: kolumny wyniku i wiersz wyniku (null pomija wiersz).
 * Implementacje nadpisują jedną z par nazw; pozostałe zwracają dane bez zmian.
 */
public interface QueryOptions {

    default ColumnMap a(ColumnMap source) {
        return source;
    }

    default ColumnMap createColumns(ColumnMap source) { return source; }
    default ColumnMap defineColumns(ColumnMap source) { return source; }
    default ColumnMap describeColumns(ColumnMap source) { return source; }
    default ColumnMap mapColumns(ColumnMap source) { return source; }
    default ColumnMap buildColumns(ColumnMap source) { return source; }

    default Object[] a(ColumnMap source, Object[] row) {
        return row;
    }

    default Object[] mapRow(ColumnMap source, Object[] row) { return row; }
    default Object[] convertRow(ColumnMap source, Object[] row) { return row; }
}
