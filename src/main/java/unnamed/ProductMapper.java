package unnamed;

import java.util.HashMap;

/** Ceny towarów listy (ProductExtId): detaliczne albo magazynowe w magazynie, albo ceny poziomu cen. */
class ProductMapper {

    /** Kolumna ceny towaru dla poziomu cen: 1 - detaliczna, 2 - hurtowa, 3 - nocna, 4 - dodatkowa, 5 - ewidencyjna. */
    static String priceColumn(int level) {
        switch (level) {
            case 2:
                return "CenaHurt";
            case 3:
                return "CenaNoc";
            case 4:
                return "CenaDod";
            case 5:
                return "CenaEw";
            default:
                return "CenaDet";
        }
    }

    /** TowId - cena detaliczna towaru (retail) albo cena magazynowa w magazynie storeId. */
    static HashMap map(JsonArray products, boolean retail, int storeId, IdConverter ids, DbConnection conn) {
        return prices(products, ids, conn, retail ? "select CenaDet as Cena from Towar where TowId = :dTowId"
                : "select CenaMag as Cena from Istw where TowId = :dTowId and MagId = :dMagId", storeId);
    }

    /** TowId - cena towaru poziomu cen level. */
    static HashMap map(JsonArray products, int level, IdConverter ids, DbConnection conn) {
        return prices(products, ids, conn, "select " + priceColumn(level) + " as Cena from Towar where TowId = :dTowId", 0);
    }

    private static HashMap prices(JsonArray products, IdConverter ids, DbConnection conn, String sql, int magId) {
        HashMap prices = new HashMap();
        for (int i = 0; i < products.size(); i++) {
            Integer towId = Integer.valueOf(ids.productIdToInternal(((DataRecord) products.get(i)).getString("ProductExtId")));
            DataRecord r = TableEntity.first(conn, sql, false, "dTowId", towId, "dMagId", Integer.valueOf(magId));
            if (r != null && r.getValue("Cena") != null) {
                prices.put(towId, Money.of(r.getDecimal("Cena")));
            }
        }
        return prices;
    }
}
