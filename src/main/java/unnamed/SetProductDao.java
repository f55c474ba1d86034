/*
 * Reads and inserts rows of ZestawGastroTowar, the products of a gastro set keyed by set id and an
 * ordinal. Queries are shaped by SetProductRowMapper. Inserts take their values from a DataRecord
 * whose field names are English.
 */
package unnamed;

import java.util.ArrayList;

public class SetProductDao {

    /**
     * dzmId filters the Kolejny column. The cursor is returned directly, and shouldClose is handed
     * on to DbUtil.query.
     */
    public static ResultCursor findSetProducts(int gastroSetId, int dzmId,
                                               DbConnection dbConnection, boolean shouldClose) {

        String sql = "select * from ZestawGastroTowar " +
                "where ZestawGastroId = :zestawId and kolejny =:kolejny";

        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("zestawId", gastroSetId));
        params.add(DbUtil.param("kolejny", dzmId));

        return DbUtil.query(dbConnection, sql, params, new SetProductRowMapper(), shouldClose);
    }

    public static void insertSetProduct(DataRecord setProduct, DbConnection dbConnection, boolean shouldClose ) throws DbException {
        try {
            String sql = "insert into ZestawGastroTowar " +
                    "(ZestawGastroId, TowId, Kolejny, KolejnyTowar, Ilosc, Cena) " +
                    "values (:zestawId, :towId, :kolejny, :kolejnyTowar, :ilosc, :cena)";

            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("zestawId", setProduct.getValue("GastroSetProductId")));
            // ExternalId is read as a string and parsed through Money into a BigDecimal for the
            // TowId column.
            params.add(DbUtil.param("towId", Money.parse(setProduct.getString("ExternalId")).toBigDecimal()));
            params.add(DbUtil.param("kolejny", setProduct.getInteger("Ordinal")));
            params.add(DbUtil.param("kolejnyTowar", setProduct.getInteger("ListOrdinal")));
            params.add(DbUtil.param("ilosc", setProduct.getValue("Quantity")));
            params.add(DbUtil.param("cena", setProduct.getValue("Price")));

            // Runs with shouldClose set to false, so the connection is closed only once, in
            // finally below.
            DbUtil.execute(dbConnection, sql, params, "", false);
        } catch (JsonException e) {
            // Both kinds of failure print their stack trace to standard error. They are then
            // rethrown as a new DbException that carries only the message, not the cause.
            e.printStackTrace();
            throw new DbException(e.getMessage());
        } catch (DbException e) {
            e.printStackTrace();
            throw new DbException(e.getMessage());
        } finally {
            if (shouldClose) {
                dbConnection.close();
            }
        }
    }
}
