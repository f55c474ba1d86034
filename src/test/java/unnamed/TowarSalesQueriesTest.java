/*
 * Seeds product 7001 with an extra barcode, stock in warehouses 71 and 72, an active shop 501 and
 * an inactive shop 502 with its own prices and stock. The tests then check the TowarSalesQueries
 * lookups against these rows. The rows are written once in @BeforeAll into the static db, and
 * every test only reads them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TowarSalesQueriesTest {

    /**
     * Set once before all tests and shared by them.
     */
    static ConnectionFactory db;

    @BeforeAll
    static void data() throws Exception {
        db = TestDb.factory("stock");
        DbConnection c = db.getConnection();
        // Deletes come before inserts in array order, so reruns start from the same rows.
        String[] sql = {
            "delete from Towar where TowId = 7001", "delete from KodDod where TowId = 7001",
            "delete from Istw where TowId = 7001", "delete from Magazyn where MagId in (71, 72)",
            "delete from Sklep where SklepId in (501, 502)", "delete from Kontrahent where KontrId in (501, 502)",
            "delete from SklepFlagi where TowId = 7001", "delete from SklepTowar where TowId = 7001",
            "delete from SklepIstw where SklepId in (501, 502)",
            "insert into Towar (TowId, Kod, Nazwa, CenaEw, CenaDet, Stawka) values (7001, '5900000000017', 'Kawa ziarnista 1kg', 40.00, 59.99, 23)",
            "insert into KodDod (TowId, Kod) values (7001, '2000000000015')",
            "insert into Magazyn values (71, 'Magazyn Centrum', 1), (72, 'Magazyn Rynek', 2)",
            "insert into Istw (TowId, MagId, StanMag) values (7001, 71, 12.5), (7001, 72, 3)",
            "insert into Kontrahent (KontrId, Nazwa, Skrot, Miasto, Telefon, Aktywny) values (501, 'Sklep Centrum', 'Centrum', 'Kraków', '12 345 67 89', 1),"
                + " (502, 'Sklep Rynek', 'Rynek', 'Tarnów', null, 0)",
            "insert into Sklep (SklepId, MagId, NrSklepu) values (501, 71, 11), (502, 72, 12)",
            "insert into SklepFlagi (SklepId, TowId, NarzCenaZak, NarzCenaDet) values (501, 7001, 41.00, 61.00)",
            "insert into SklepTowar (SklepId, SklepTowId, TowId, CenaEw, CenaDet, Stawka) values (501, 1, 7001, 40.50, 60.00, 23)",
            "insert into SklepIstw (SklepId, SklepTowId, StanMag) values (501, 1, 4)",
        };
        // All statements run on one connection in array order.
        for (String s : sql)
            DbUtil.executeStatement(c, s, "", false);
        c.close();
    }

    @Test
    void findsProductByCodeOrExtraBarcode() {
        // The product is found by its main code Kod, by its extra barcode in KodDod, and -1 comes
        // back when neither matches.
        assertEquals(7001, TowarSalesQueries.findTowId(db.getConnection(), "5900000000017", true));
        assertEquals(7001, TowarSalesQueries.findTowId(db.getConnection(), "2000000000015", true));
        assertEquals(-1, TowarSalesQueries.findTowId(db.getConnection(), "0000", true));
        assertEquals("Kawa ziarnista 1kg",
                TowarSalesQueries.getProductInfo(db.getConnection(), 7001, true).getString("nazwa"));
        // An unknown id (7002) gives DbInitException, not an empty result.
        assertThrows(DbInitException.class, () -> TowarSalesQueries.getProductInfo(db.getConnection(), 7002, true));
    }

    @Test
    void returnsStockPerActiveShop() {
        // With the false flag, only shop 501 appears (shop 502's contractor has Aktywny 0). Its
        // StanMag 12.5 is warehouse 71's Istw stock, and NarzCenaZak 41 comes from SklepFlagi.
        ResultCursor c = TowarSalesQueries.findStockByTowId(db.getConnection(), 7001, false, true);
        assertTrue(c.next());
        DataRecord r = c.current();
        assertEquals(501, r.getInt("SklepId"));
        assertEquals(11, r.getInt("SklepNr"));
        assertEquals("Sklep Centrum", r.getString("SklepNazwa"));
        assertEquals(0, new BigDecimal("12.5").compareTo(r.getDecimal("StanMag")));
        assertEquals(0, new BigDecimal("41").compareTo(r.getDecimal("NarzCenaZak")));
        assertEquals(23, r.getInt("Stawka"));
        assertFalse(c.next());
    }

    @Test
    void returnsStockPerWarehouse() {
        // With the true flag there is one row per warehouse, 71 then 72, and SklepNazwa holds the
        // warehouse name. Here hasNext advances the cursor, as next does in the other tests.
        ResultCursor c = TowarSalesQueries.findStockByTowId(db.getConnection(), 7001, true, true);
        assertTrue(c.hasNext());
        assertEquals("Magazyn Centrum", c.current().getString("SklepNazwa"));
        assertTrue(c.hasNext());
        assertEquals(0, new BigDecimal("3").compareTo(c.current().getDecimal("StanMag")));
        assertFalse(c.hasNext());
    }

    @Test
    void returnsStockFromShopStockTables() {
        // Reads SklepIstw: stock 4 for shop 501's SklepTowId 1, with the short name taken from the
        // contractor's Skrot.
        ResultCursor c = TowarSalesQueries.findStoreStocks(db.getConnection(), 7001, true);
        assertTrue(c.next());
        assertEquals(0, new BigDecimal("4").compareTo(c.current().getDecimal("StanMag")));
        assertEquals("Centrum", c.current().getString("SklepNazwaSkr"));
        assertFalse(c.next());
    }

    @Test
    void failedQueryRaisesDbInitException() {
        // The connection is closed before the call, so the query fails, and that failure must come
        // out as DbInitException.
        DbConnection c = db.getConnection();
        c.close();
        assertThrows(DbInitException.class, () -> TowarSalesQueries.findStockByTowId(c, 7001, false, false));
    }
}
