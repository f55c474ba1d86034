/*
 * Integration tests that write records through the central-database libraries, read them back and
 * check the stored result, plus one test that runs an entity class's main in a separate JVM and
 * checks its printed report. Each database test first calls cleanDb, which deletes every row
 * tagged with the KK20-23 prefix or an id in 23000-23999, so reruns start from an empty slice of
 * the shared test database. Each test then registers the instance's lookup as the provider before
 * writing, and closes its connection in a finally block.
 */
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
 * Biblioteka zapisu bazy centralnej KK2.0: zapis i odczyt przez jej wywołania (galnolix_test, kk20.sql; identyfikatory
 * 23000-23999); narzędzie encji pos72db (main encji).
 */
class Kk20LibraryTest {

    /**
     * Child rows (ShopGroupConfig, ShopConfig, OperatorShops, CustomerShopJD) are deleted before
     * their ShopGroup or Shop parents because their subqueries find parents by tag; deleting
     * parents first would make the subqueries match nothing and leave the children behind.
     */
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

    /**
     * One lookup per test instance serves both as the registered provider and as the source of
     * every DocumentRef passed to the libraries, e.g. lookup(23102) for the shop id.
     */
    private final DictionaryLookup lookup = new DictionaryLookup();

    private static ConnectionFactory cleanDb() throws Exception {
        ConnectionFactory db = TestDb.factory("getdate", "Pos", "kk20");
        // Runs the statements in array order, each on a connection from the factory, before the
        // factory is handed to the test.
        for (String sql : CLEAN)
            DbUtil.execute(db.getConnection(), sql, "", true);
        return db;
    }

    /**
     * Grupa sklepów zapisana drugi raz (inna nazwa, starsza data zmiany): SYNCHRONIZATION wstawia ponownie (błąd klucza),
     * SYNCHRONIZATION_WITH_CHECK i NORMAL zmieniają, REGENERATEDATABASE zostawia rekord nowszy niż zapisywany.
     */
    @Test
    void shopGroupIsRewrittenByTheRuleOfEachSyncMode() throws Exception {
        // For each sync mode the test writes a group, then writes it again with another name and
        // an older date, and checks which name survives.
        DbConnection c = cleanDb().getConnection();
        try {
            ProviderHolder.setProvider(lookup);
            // Indexed by mode.ordinal(), so the order of these expected names must follow the
            // declaration order of SyncMode.values(); reordering the enum would break the test.
            String[] second = { "Grupa", "Grupa (2)", "Grupa (2)", "Grupa" };
            for (SyncMode mode : SyncMode.values()) {
                // Gives every mode its own id and tag, e.g. ordinal 2 gives 23020 and tag
                // KK20-23020, both inside the range CLEAN removes.
                int id = 23000 + 10 * mode.ordinal();
                String tag = "KK20-" + id;
                // NORMAL gets a ref built from null, so the library assigns the id; the other
                // modes pass the computed id explicitly.
                DocumentRef ref = ShopGroupDbLib.writeShopGroup(Kk20LibraryExample.shopGroup(lookup.lookup(mode == SyncMode.NORMAL ? null : id),
                        tag, "Grupa", DateUtils.now()), c, c.getIdentityQuery(), mode, false, false).getRef("ShopGroupId");
                // The id returned by the write must equal the one found by reading back by
                // external id.
                assertEquals(ShopGroupDbLib.readShopGroupByExternalId(lookup, tag, c, false).getRef("ShopGroupId").getId(), ref.getId(), mode.name());
                try {
                    // Reuses the returned ref with a change date of 2000-01-01, older than the
                    // first write made just before.
                    ShopGroupDbLib.writeShopGroup(Kk20LibraryExample.shopGroup(ref, tag, "Grupa (2)", DateUtils.date(2000, 1, 1)), c,
                            c.getIdentityQuery(), mode, false, false);
                } catch (Exception e) {
                    // Any exception is accepted only for SYNCHRONIZATION; in any other mode the
                    // assertion fails with the exception's message.
                    assertEquals(SyncMode.SYNCHRONIZATION, mode, e.getMessage());
                }
                // Read back after the second write; the name tells whether the mode updated the
                // record or kept it.
                assertEquals(second[mode.ordinal()], ShopGroupDbLib.readShopGroupByExternalId(lookup, tag, c, false).getString("Name"), mode.name());
            }
        } finally {
            c.close();
        }
    }

    @Test
    void shopWithOperatorCustomerAndPosAreWrittenAndReadBack() throws Exception {
        DbConnection c = cleanDb().getConnection();
        try {
            ProviderHolder.setProvider(lookup);
            // Registers the lookup with PosDao before the pos group and pos calls below.
            PosDao.setConnection(lookup);
            String tag = "KK20-23100";
            DocumentRef group = ShopGroupDbLib.writeShopGroup(Kk20LibraryExample.shopGroup(lookup.lookup(), tag, "Grupa", DateUtils.now()), c,
                    c.getIdentityQuery(), SyncMode.NORMAL, false, false).getRef("ShopGroupId");
            // The operator is inserted with plain SQL so that id 23101 in the shop's Operators
            // list refers to an existing row.
            DbUtil.execute(c, "insert into Operator (OperatorId, Name, LastUpdate) values (23101, 'Operator', getdate())", "", false);
            JsonArray operators = new JsonArray(JsonType.STRUCT);
            operators.add(new ResultMap().put("OperatorId", lookup.lookup(23101)));
            // The shop gets fixed id 23102 and points to the group written above; OldOperators is
            // empty, so only the one new operator is linked.
            ResultMap shop = new ResultMap().put("ShopId", lookup.lookup(23102)).put("ShopType", 1).put("Name", "Sklep").put("ShortName", tag)
                    .put("NIP", "5250000000").put("Number", 1).put("SerialNo", tag).put("CustomerId", lookup.lookup()).put("IsDeleted", false)
                    .put("GroupId", group).put("IsFullNextExport", true).put("Creation", DateUtils.now()).put("LastUpdate", DateUtils.now())
                    .put("Operators", operators).put("OldOperators", new JsonArray(JsonType.STRUCT));
            DocumentRef shopId = ShopDao.writeShop(shop, c, c.getIdentityQuery(), SyncMode.SYNCHRONIZATION_WITH_CHECK, false, lookup, false).getRef("ShopId");
            assertEquals(group.getId(), ShopDao.readShopById(shopId, c, lookup, false).getRef("GroupId").getId());
            // One operator in the list must give exactly one active OperatorShops row for shop
            // 23102.
            assertEquals(1, DbUtil.querySingle(c, "select count(*) as Ile from OperatorShops where IsActive = 1 and ShopId = 23102",
                    DbUtil.newParams(), null, false).getInt("Ile"));
            JsonArray cards = new JsonArray(JsonType.STRUCT);
            cards.add(new ResultMap().put("CardCode", tag).put("Lock", false));
            // The customer references the shop through ShopIdJD and carries one card tagged like
            // the shop.
            DataRecord customer = CustomerDataAccess.writeCustomer(new ResultMap().put("CustomerId", lookup.lookup()).put("Name", "Klient")
                    .put("CustomerExtId", tag).put("Shop", false).put("Customer", true).put("ShopIdJD", shopId).put("Cards", cards), c,
                    c.getIdentityQuery(), SyncMode.NORMAL, false, false, lookup, true);
            DataRecord readCustomer = CustomerDataAccess.readCustomerByExternalId(tag, c, lookup);
            assertEquals(customer.getRef("CustomerId").getId(), readCustomer.getRef("CustomerId").getId());
            // The shop link written above is read back with the fixed shop id 23102.
            assertEquals(23102, readCustomer.getRef("ShopIdJD").getId());
            assertEquals(1, readCustomer.getList("Cards").size());
            PosDao.writePosGroup(new ResultMap().put("PosGroupId", lookup.lookup(23103)).put("Name", "Kasy").put("IsDeleted", false), c,
                    c.getIdentityQuery(), false, false);
            // The pos refers to the pos group 23103 written just before; the read below checks
            // that link.
            PosDao.writePos(c, new ResultMap().put("PrinterId", lookup.lookup()).put("PosGroupId", lookup.lookup(23103)).put("PosPremiumType", 1)
                    .put("Name", "Kasa").put("IsDeleted", false).put("Number", 1).put("externalId", tag).put("Creation", DateUtils.now())
                    .put("LastUpdate", DateUtils.now()), c.getIdentityQuery(), SyncMode.NORMAL, false, false);
            DataRecord pos = PosDao.readPosByExternalId(c, tag, lookup, false);
            assertEquals("Kasa", pos.getString("Name"));
            assertEquals(23103, pos.getRef("PosGroupId").getId());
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
            // The first customer stores card KK20-23900.
            CustomerDataAccess.writeCustomer(customer, c, c.getIdentityQuery(), SyncMode.NORMAL, false, false, lookup, true);
            // Only the external id changes, so the second write is a different customer claiming
            // the same card code.
            customer.put("CustomerExtId", "KK20-23901");
            MigrationException e = assertThrows(MigrationException.class, () -> CustomerDataAccess.writeCustomer(customer, c,
                    c.getIdentityQuery(), SyncMode.NORMAL, false, false, lookup, true));
            assertTrue(e.getMessage().contains("karta o kodzie: KK20-23900 nie jest unikalna"), e.getMessage());
            // The refused customer was not stored: reading it by external id throws.
            assertThrows(DbException.class, () -> CustomerDataAccess.readCustomerByExternalId("KK20-23901", c, lookup));
            // nowy kontrahent poza trybem NORMAL: błąd, bez karty zapisanej dla kontrahenta -1
            JsonArray otherCards = new JsonArray(JsonType.STRUCT);
            otherCards.add(new ResultMap().put("CardCode", "KK20-23902").put("Lock", false));
            // A new CustomerId, external id and card make a fresh customer with a card no one else
            // holds.
            customer.put("CustomerId", lookup.lookup()).put("CustomerExtId", "KK20-23902").put("Cards", otherCards);
            e = assertThrows(MigrationException.class, () -> CustomerDataAccess.writeCustomer(customer, c, c.getIdentityQuery(),
                    SyncMode.SYNCHRONIZATION_WITH_CHECK, false, false, lookup, true));
            assertTrue(e.getMessage().contains("tylko w trybie NORMAL"), e.getMessage());
            // Zero rows proves the refused write left no orphan card behind.
            assertEquals(0, DbUtil.querySingle(c, "select count(*) as Ile from CustomerCard where CardCode = 'KK20-23902'", DbUtil.newParams(), null, false).getInt("Ile"));
        } finally {
            c.close();
        }
    }

    @Test
    void entityMainPrintsCheckTableAndColumns(@TempDir Path dir) throws Exception {
        // Runs the entity class's main in a separate JVM with dir as working directory; its report
        // is then read from out.txt in that directory.
        Process main = ServerRunner.java(dir.toFile(), "pl.com.galnolix.pos72db.Pos72ReceiptCoupon");
        // Fails if the process is still running after 30 seconds, before exitValue is called,
        // since exitValue throws on a process that has not exited.
        assertTrue(main.waitFor(30, TimeUnit.SECONDS));
        String out = Files.readString(new File(dir.toFile(), "out.txt").toPath());
        assertEquals(0, main.exitValue(), out);
        // The check report lists the key as [ReceiptId, PosId, CouponId] while the generated DDL
        // below puts CouponId first; both forms are asserted.
        assertTrue(out.contains("Pos72ReceiptCoupon (tabela ReceiptCoupon): 5 pól, klucz [ReceiptId, PosId, CouponId] - poprawna"), out);
        assertTrue(out.contains("CouponId int not null auto_increment,"), out);
        assertTrue(out.contains("primary key (CouponId, ReceiptId, PosId)"), out);
        assertTrue(out.contains("CouponNumber           varchar(255)"), out);
    }
}
