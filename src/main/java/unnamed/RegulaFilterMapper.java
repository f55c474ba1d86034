/*
 * Row filter used as query options: each row either passes through unchanged or is dropped.
 */
package unnamed;

// Wiersze Regula przepuszczane przez filtr (brak filtra - wszystkie).
class RegulaFilterMapper implements QueryOptions {

    private final DbConnection conn;
    private final Filter filter;

    RegulaFilterMapper(DbConnection conn, Filter filter) {
        this.conn = conn;
        this.filter = filter;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] row) {
        // Returns the same row array when there is no filter or the filter accepts it, and null
        // otherwise.
        return filter == null || filter.accepts(conn, columns, row) ? row : null;
    }
}
