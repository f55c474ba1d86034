package unnamed;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Odczyt z bufora towarów i kontrahentów (CustomerProductBuffer2) w postaci kursora jak odczyt z bazy;
 * błąd bufora (np. "Trwa ladowanie danych") jako błąd bazy.
 */
class BufferReads {

    static ResultCursor cursor(Callable<?> read) {
        try {
            Object rows = read.call();
            if (rows instanceof DataRecord[]) {
                return DbValues.cursorOf((DataRecord[]) rows);
            }
            return rows instanceof ResultCursor ? (ResultCursor) rows : new ResultCursor(new ArrayList(((DataRecordList) rows).items));
        } catch (DbException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }
}
