/*
 * Reads rows changed after a given time from either the airline line table or the airport table,
 * optionally active rows only. Rows are ordered by id and shaped by the matching mapper. A missing
 * table gives an empty cursor instead of an error.
 */
package unnamed;

import java.util.ArrayList;

public class TableReader {

    public static ResultCursor readLines(DateTimeValue changedAfter, boolean activeOnly, DbConnection conn, boolean closeConnection) throws DbException {
        return readTable(changedAfter, activeOnly, false, conn, closeConnection);
    }

    public static ResultCursor readAirports(DateTimeValue changedAfter, boolean activeOnly, DbConnection conn, boolean closeConnection) throws DbException {
        return readTable(changedAfter, activeOnly, true, conn, closeConnection);
    }

    private static ResultCursor readTable(DateTimeValue changedAfter, boolean activeOnly, boolean airports, DbConnection conn, boolean closeConnection) throws DbException {
        String tableName = airports ? "Lotnisko" : "LiniaLotnicza";
        // WHERE 1=2 matches no rows, so this query can only fail, and it does so when the table is
        // absent.
        String checkSql = String.format("SELECT 1 FROM %s WHERE 1=2", tableName);
        // Example: for lines with activeOnly true this gives SELECT * FROM LiniaLotnicza WHERE
        // zmiana > :dt AND Aktywny = 1 ORDER BY LiniaId.
        String sql = String.format("SELECT * FROM %s WHERE zmiana > :dt %s ORDER BY %s",
                tableName,
                activeOnly ? "AND Aktywny = 1" : "",
                airports ? "LotnId" : "LiniaId");
        try {
            ArrayList params = DbUtil.newParams();
            // Probe whether the table exists; if not, return an empty cursor
            try {
                DbUtil.queryCursor(conn, checkSql, params, (QueryOptions) null, false);
            } catch (DbException ex) {
                return DbValues.cursorOf(new DataRecord[0]);
            }
            QueryOptions mapper = airports ? new AirportMapper() : new AirlineLineMapper();
            // The changedAfter value is bound to :dt.
            return DbUtil.queryCursor(conn, sql, DbUtil.paramsOf("dt", changedAfter), mapper, false);
        } catch (DbException ex) {
            // A DbException passes through unchanged; anything else is wrapped with a message
            // naming the table.
            throw ex;
        } catch (Throwable e) {
            throw new DbException("Odczyt zawartości tabeli " + tableName, e);
        } finally {
            if (closeConnection) {
                conn.close();
            }
        }
    }
}
