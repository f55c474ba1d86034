package unnamed;

import java.util.ArrayList;

public class SetProductDao {

    public static ResultCursor findSetProducts(int gastroSetId, int dzmId,
                                               DbConnection2 dbConnection, boolean shouldClose) {

        String sql = "select * from ZestawGastroTowar " +
                "where ZestawGastroId = :zestawId and kolejny =:kolejny";

        ArrayList params = DbHelper.newParams();
        params.add(DbHelper.param("zestawId", gastroSetId));
        params.add(DbHelper.param("kolejny", dzmId));

        return DbHelper.query(dbConnection, sql, params, new SetProductRowMapper(), shouldClose);
    }

    public static void insertSetProduct(Record setProduct, DbConnection2 dbConnection, boolean shouldClose ) throws DbException {
        try {
            String sql = "insert into ZestawGastroTowar " +
                    "(ZestawGastroId, TowId, Kolejny, KolejnyTowar, Ilosc, Cena) " +
                    "values (:zestawId, :towId, :kolejny, :kolejnyTowar, :ilosc, :cena)";

            ArrayList params = DbHelper.newParams();
            params.add(DbHelper.param("zestawId", setProduct.getValue("GastroSetProductId")));
            params.add(DbHelper.param("towId", Decimals.parse(setProduct.getString("ExternalId")).toBigDecimal()));
            params.add(DbHelper.param("kolejny", setProduct.getInteger("Ordinal")));
            params.add(DbHelper.param("kolejnyTowar", setProduct.getInteger("ListOrdinal")));
            params.add(DbHelper.param("ilosc", setProduct.getValue("Quantity")));
            params.add(DbHelper.param("cena", setProduct.getValue("Price")));

            DbHelper.execute(dbConnection, sql, params, "", false);
        } catch (DataException e) {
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
