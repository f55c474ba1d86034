package unnamed;

import java.util.ArrayList;

/**
 * Wiersze zapytania (odczytane w całości) z bieżącą pozycją.
 * {@code next()}/{@code hasNext()} przechodzą do kolejnego wiersza; {@code current()} przed
 * pierwszym przejściem daje pierwszy wiersz.
 */
public class ResultCursor {

    private final ArrayList<DataRecord> rows;
    private int pos = -1;

    public ResultCursor(ArrayList<DataRecord> rows) {
        this.rows = rows;
    }

    /**
     * pos stops at rows.size(), so calling next again after the end keeps returning false.
     */
    public boolean next() {
        if (pos < rows.size())
            pos++;
        return pos < rows.size();
    }

    /**
     * This advances the cursor just like next().
     */
    public boolean hasNext() {
        return next();
    }

    /**
     * These also advance the cursor, so each call moves one row forward.
     */
    public boolean hasRows() { return next(); }
    public boolean hasRow() { return next(); }

    public DataRecord current() {
        // Before the first next, pos -1 is clamped to row 0. With no rows, or after the end, get
        // throws IndexOutOfBoundsException.
        return rows.get(Math.max(pos, 0));
    }

    public DataRecord getRecord() {
        return current();
    }

    public DataRecord getRow() { return current(); }

    public void close() {
    }
}
