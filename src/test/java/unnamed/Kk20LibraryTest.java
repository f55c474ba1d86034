package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pos72db.PosDao;
import pl.com.galnolix.pos72db.SyncMode;

/**
 * Biblioteka zapisu bazy centralnej KK2.0: program przykładowy Kk20LibraryExample (osobny proces) zapisuje
 * w każdym trybie synchronizacji, odczyt przez bibliotekę (galnolix_test, kk20.sql; identyfikatory 23000-23999);
 * narzędzie encji pos72db (main encji).
 */
class Kk20LibraryTest {

    private static final String[] CLEAN = {
            "delete from ShopGroupConfig where GroupId in (select GroupId from ShopGroup where ExternalId like 'KK20-23%')",
            "delete from ShopGroup where ExternalId like 'KK20-23%'",
            "delete from ShopConfig where ShopId in (select ShopId from Shop where SerialNo like 'KK20-23%')",
            "delete from OperatorShops where ShopId in (select ShopId from Shop where SerialNo like 'KK20-23%')",
            "delete from CustomerShopJD where ShopId in (select ShopId from Shop where SerialNo like 'KK20-23%')",
            "delete from Shop where SerialNo like 'KK20-23%'",
            "delete from CustomerCard where CardCode like 'KK20-23%'",
            "delete from Customer where ExternalId like 'KK20-23%'",
            "delete from Operator where OperatorId between 23000 and 23999",
            "delete from PosGroup where PosGroupId between 23000 and 23999",
            "delete from Pos where ExternalId like 'KK20-23%'" };

    private final DictionaryLookup lookup = new DictionaryLookup();

    private static ConnectionFactory cleanDb() throws Exception {
        ConnectionFactory db = TestDb.factory("getdate", "Pos", "kk20");
        for (String sql : CLEAN)
            DbUtil.execute(db.getConnection(), sql, "", true);
        return db;
    }

    @Test
    void exampleWritesInEachSyncModeAndReadsBack(@TempDir Path dir) throws Exception {
        ConnectionFactory db = cleanDb();
        Process example = ServerRunner.java(dir.toFile(), "unnamed.Kk20LibraryExample", TestDb.URL, "galnolix", "galnolix", "23000");
        assertTrue(example.waitFor(60, TimeUnit.SECONDS));
        String out = Files.readString(dir.resolve("out.txt"));
        assertEquals(0, example.exitValue(), out);
        // drugi zapis: SYNCHRONIZATION wstawia ponownie (błąd klucza), SYNCHRONIZATION_WITH_CHECK i NORMAL zmieniają,
        // REGENERATEDATABASE zostawia rekord nowszy niż zapisywany
        assertTrue(out.contains("Duplicate entry '23000'"), out);
        DbConnection c = db.getConnection();
        try {
            String[] changed = { "", " (2)", " (2)", "" };
            for (SyncMode mode : SyncMode.values()) {
                String tag = "KK20-" + (23000 + 10 * mode.ordinal());
                DataRecord group = ShopGroupDbLib.readShopGroupByExternalId(lookup, tag, c, false);
                assertEquals("Grupa " + mode + changed[mode.ordinal()], group.getString("Name"));
                DataRecord customer = CustomerDataAccess.readCustomerByExternalId(tag, c, lookup);
                DataRecord shop = ShopDao.readShopById(customer.getRef("ShopIdJD"), c, lookup, false);
                assertEquals("Sklep " + mode + changed[mode.ordinal()], shop.getString("Name"));
                assertEquals(group.getRef("ShopGroupId").getId(), shop.getRef("GroupId").getId());
                assertTrue(shop.getBoolean("IsFullNextExport"));
                assertEquals(1, customer.getList("Cards").size());
                DataRecord pos = PosDao.readPosByExternalId(c, tag, lookup, false);
                assertEquals("Kasa " + mode + changed[mode.ordinal()], pos.getString("Name"));
                assertEquals(1, DbUtil.querySingle(c, "select count(*) as Ile from OperatorShops where IsActive = 1 and ShopId = :Id",
                        DbUtil.paramList("Id", shop.getRef("ShopId").getId()), null, false).getInt("Ile"));
            }
            assertEquals(23012, CustomerDataAccess.readCustomerByExternalId("KK20-23010", c, lookup).getRef("ShopIdJD").getId());
        } finally {
            c.close();
        }
    }

    @Test
    void customerWithCardCodeOfAnotherCustomerIsRefused() throws Exception {
        ConnectionFactory db = cleanDb();
        DbConnection c = db.getConnection();
        try {
            ProviderHolder.setProvider(lookup);
            ResultMap customer = new ResultMap().put("CustomerId", lookup.lookup()).put("Name", "Klient").put("Shop", false)
                    .put("CustomerExtId", "KK20-23900");
            JsonArray cards = new JsonArray(JsonType.STRUCT);
            cards.add(new ResultMap().put("CardCode", "KK20-23900").put("Lock", false));
            customer.put("Cards", cards);
            CustomerDataAccess.writeCustomer(customer, c, c.getIdentityQuery(), SyncMode.NORMAL, false, false, lookup, true);
            customer.put("CustomerExtId", "KK20-23901");
            MigrationException e = assertThrows(MigrationException.class, () -> CustomerDataAccess.writeCustomer(customer, c,
                    c.getIdentityQuery(), SyncMode.NORMAL, false, false, lookup, true));
            assertTrue(e.getMessage().contains("karta o kodzie: KK20-23900 nie jest unikalna"), e.getMessage());
            assertThrows(DbException.class, () -> CustomerDataAccess.readCustomerByExternalId("KK20-23901", c, lookup));
        } finally {
            c.close();
        }
    }

    @Test
    void entityMainPrintsCheckTableAndColumns(@TempDir Path dir) throws Exception {
        Process main = ServerRunner.java(dir.toFile(), "pl.com.galnolix.pos72db.Pos72ReceiptCoupon");
        assertTrue(main.waitFor(30, TimeUnit.SECONDS));
        String out = Files.readString(new File(dir.toFile(), "out.txt").toPath());
        assertEquals(0, main.exitValue(), out);
        assertTrue(out.contains("Pos72ReceiptCoupon (tabela ReceiptCoupon): 5 pól, klucz [ReceiptId, PosId, CouponId] - poprawna"), out);
        assertTrue(out.contains("CouponId int not null auto_increment,"), out);
        assertTrue(out.contains("primary key (CouponId, ReceiptId, PosId)"), out);
        assertTrue(out.contains("CouponNumber           varchar(255)"), out);
    }
}
