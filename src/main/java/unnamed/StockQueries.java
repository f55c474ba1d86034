/*
 * Loads Istw stock rows and Towar product rows for a set of product ids, keyed by TowId. Both
 * lookups go through byTowId, which appends an IN clause built from the ids. The close flag
 * decides whether the connection is closed at the end, also when the query fails.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

/** Stany (Istw) i towary (Towar) pozycji dokumentu wg identyfikatora towaru. */
class StockQueries {

    /** Stany towarów ids w magazynie magId: TowId - wiersz Istw. */
    static HashMap findStockByExternalIds(HashSet ids, int magId, DbConnection db, boolean close) {
        return byTowId(db, "select * from Istw where MagId = :dMagId and TowId", ids, close, "dMagId", Integer.valueOf(magId));
    }

    /** Towary ids: TowId - wiersz Towar. */
    static HashMap findProductsByExternalIds(HashSet ids, DbConnection db, boolean close) {
        return byTowId(db, "select * from Towar where TowId", ids, close);
    }

    /**
     * An empty id set skips the query and yields an empty map. The ids are turned into an Integer
     * array for the IN clause, and nameValues are name/value pairs bound as query parameters.
     */
    private static HashMap byTowId(DbConnection db, String sql, HashSet ids, boolean close, Object... nameValues) {
        HashMap result = new HashMap();
        try {
            if (!ids.isEmpty()) {
                ResultCursor rows = TableEntity.select(db, sql + DbUtil.inClause((Integer[]) ids.toArray(new Integer[0])), false, nameValues);
                while (rows.next()) {
                    // When several rows share one TowId, the later row replaces the earlier one in
                    // the map.
                    result.put(rows.current().getInt("TowId"), rows.current());
                }
                rows.close();
            }
        } finally {
            if (close) {
                db.close();
            }
        }
        return result;
    }
}
