package unnamed;

import java.util.ArrayList;

/**
 * Surowe wiersze zapytania (tablice wartości) z mapą kolumn, do ładowania tabel IndexedTable
 * (CustomerProductBuffer2). Wiersze zbiera DbUtil.query, któremu ta klasa służy jako przekształcenie wierszy.
 */
class QueryRows implements QueryOptions {

    private ColumnMap columns;
    private ArrayList<Object[]> rows = new ArrayList<Object[]>();
    private int pos = -1;

    static QueryRows read(DbConnection conn, String sql, ArrayList params, boolean closeConnection) {
        QueryRows result = new QueryRows();
        DbUtil.query(conn, sql, params, result, closeConnection);
        return result;
    }

    @Override
    public ColumnMap a(ColumnMap source) {
        columns = source;
        return source;
    }

    @Override
    public Object[] mapRow(ColumnMap source, Object[] row) {
        rows.add(row);
        return null;
    }

    ColumnMap getColumnMap() {
        return columns;
    }

    boolean next() {
        return ++pos < rows.size();
    }

    Object[] getRow() {
        return rows.get(pos);
    }

    void close() {
        rows = new ArrayList<Object[]>();
    }
}
