/*
 * Loads one product's price and flag data for a shop by joining Towar with SklepFlagi, maps it
 * with ProductPriceMapper, and returns selectOne's single row.
 */
package unnamed;

import java.util.ArrayList;

public class ShopFlagQuery {

    public static DataRecord findShopFlags(int productId, int shopId, DbConnection connection, boolean closeConnection) {
        // The WHERE clause tests SklepFlagi columns, so despite the LEFT JOIN a product without a
        // SklepFlagi row for that shop yields no row.
        String sql = "SELECT SklepFlagi.*,Towar.Towid,Towar.cenaDet,towar.CenaHurt,Towar.CenaNoc, Towar.CenaDod, Towar.CenaOtwarta,Towar.TypTowaru,Towar.Cenaew"
                + " FROM Towar"
                + " LEFT JOIN SklepFlagi on (SklepFlagi.TowId = Towar.TowId)"
                + " WHERE SklepFlagi.TowId = :TowId "
                + " AND SklepFlagi.SklepId=:SklepId ";

        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.intParam("TowId", productId));
        params.add(DbUtil.intParam("SklepId", shopId));

        return DbUtil.selectOne(connection, sql, params, new ProductPriceMapper(), closeConnection);
    }

}
