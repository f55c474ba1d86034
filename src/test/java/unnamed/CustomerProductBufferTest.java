/*
 * Starts a server with the customer and product buffer switched on and a 2-second refresh
 * interval. It checks that a register reads products and customers from the buffer and sees
 * database edits after a refresh. data seeds a warehouse, register 24005, an assortment, two
 * products, an extra barcode, stock and one customer, all with ids between 24000 and 24499, and
 * clean deletes that range before and after each test. since is the StartTime for the by-time
 * reads in product and customer; it is taken before the seed rows are inserted, so they fall after
 * it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bufor towarów i kontrahentów ([Application] CustomerProductBuffer=1): kasa czyta towary i kontrahentów
 * z bufora serwera, zmiana w bazie dochodzi do kasy po okresie odświeżania bufora. Kasa nr 24005 (KasaId 24001).
 */
class CustomerProductBufferTest {

    @TempDir
    File dir;

    ConnectionFactory db;
    String since;

    @BeforeEach
    void data() throws Exception {
        db = TestDb.factory("getdate", "Konfig", "stock", "Uzytkownik", "repl", "cloud", "kasa", "bufor");
        // Clears rows left by an aborted earlier run before seeding.
        clean();
        // Taken from the database clock rather than the JVM clock and moved back 2 seconds, so
        // rows inserted with getdate() just after are newer than since even at one-second
        // precision.
        since = DbUtil.queryRecord(db.getConnection(), "select date_format(getdate() - interval 2 second, '%Y-%m-%d %H:%i:%s') as Od",
                DbUtil.newParams(), null, true).getString("Od");
        // The assortment name carries @AR18, from which the test expects the product's WiekKlienta
        // to be 18.
        sql("insert into Magazyn (MagId, Nazwa, Numer) values (24001, 'Sklep 24001', 24001)",
            "insert into Kasa (KasaId, MagId, Numer, Nazwa, Aktywny) values (24001, 24001, 24005, 'Kasa 24005', 1)",
            "insert into Asort (AsId, Nazwa) values (24001, 'Napoje @AR18')",
            "insert into Towar (TowId, Kod, Nazwa, CenaEw, CenaDet, Stawka, AsId, Aktywny, Zmiana) values"
                + " (24001, '5900000024001', 'Woda 1,5l', 1, 2.49, 23, 24001, 1, getdate()), (24002, '5900000024002', 'Sok', 2, 4.99, 23, 24001, 1, getdate())",
            "insert into KodDod (TowId, Kod, Kolejnosc, Skrot, PoziomCen, IleWKodzie) values (24001, '2000000024001', 1, 'Woda x6', 1, 6)",
            "insert into Istw (TowId, MagId, StanMag) values (24001, 24001, 30)",
            "insert into Kontrahent (KontrId, Nazwa, Miasto, Aktywny, Odbiorca, Zmiana, KartaAktywna, KodKarty) values"
                + " (24001, 'Anna Zielińska', 'Kraków', 1, 1, getdate(), 1, 'K24001')");
    }

    @AfterEach
    void clean() {
        sql("delete from Kasa where KasaId between 24000 and 24499", "delete from KasPar where KasaId between 24000 and 24499",
            "delete from Magazyn where MagId between 24000 and 24499", "delete from Asort where AsId between 24000 and 24499",
            "delete from Towar where TowId between 24000 and 24499", "delete from KodDod where TowId between 24000 and 24499",
            "delete from Istw where TowId between 24000 and 24499", "delete from Kontrahent where KontrId between 24000 and 24499");
    }

    void sql(String... statements) {
        TestDb.sql(db, statements);
    }

    DataRecord product(RemoteConnection pos) {
        // LastTowId 24000 is below every seeded id, so the first record returned is expected to be
        // product 24001.
        return CashRegisterServiceTest.first(pos, "{'Function': 'readProductsByTime', 'Params': {'StartTime': '" + since + "', 'LastTowId': 24000}}");
    }

    DataRecord customer(RemoteConnection pos) {
        // Only the first entry of the Kontrahenci list is used; the seed has one customer in this
        // id range.
        return (DataRecord) CashRegisterServiceTest.record(pos, "{'Function': 'readCustomersByTimePaczka', 'Params': {'StartTime': '" + since
                + "', 'LastKontrId': 24000}}").getList("Kontrahenci").get(0);
    }

    @Test
    void posReadsTheBufferAndGetsDatabaseChangesAfterTheUpdateInterval() throws Exception {
        try (ServerRunner server = ServerRunner.start(dir, 61702, "Pcm72Sklep", "[Application]\nCustomerProductBuffer=1\nCustomerProductBufferUpdateInterval=2\n")) {
            // Waits up to 100 × 100 ms = 10 s for the disconnect line in the log before
            // connecting; the loop also ends without it after that time.
            for (int i = 0; i < 100 && !server.log().contains("rozlaczenie z baza"); i++) {
                Thread.sleep(100);
            }
            RemoteConnection pos = server.connect("StoreChainServer");
            // The shared start-session request is reused with its register number changed from
            // 15005 to 24005.
            CashRegisterServiceTest.record(pos, CashRegisterServiceTest.START.replace("15005", "24005"));
            // towar z bufora: stan magazynu kasy, kody dodatkowe, wiek klienta z nazwy asortymentu (@AR18)
            DataRecord water = product(pos);
            assertEquals(24001, water.getInt("TowId"));
            assertEquals(0, new BigDecimal("30").compareTo(water.getDecimal("StanMag")));
            assertEquals("2000000024001", ((DataRecord) water.getList("KodyDod").get(0)).getString("kod"));
            assertEquals(18, water.getInt("WiekKlienta"));
            // Both seeded products belong to assortment 24001, so the count is 2.
            assertEquals(2, CashRegisterServiceTest.count(CashRegisterServiceTest.call(pos, "{'Function': 'readProductsByAsort', 'Params': {'AsortId': 24001}}")));
            assertEquals("Anna Zielińska", customer(pos).getString("Nazwa"));

            // bufor bierze wiersze zmienione później niż początek poprzedniego ładowania; datetime bazy testowej ma dokładność sekundy
            sql("update Towar set Nazwa = 'Woda 0,5l', Zmiana = getdate() + interval 1 second where TowId = 24001",
                "update Kontrahent set Nazwa = 'Anna Nowak', Zmiana = getdate() + interval 1 second where KontrId = 24001");
            // Polls up to 100 × 200 ms = 20 s until a refresh delivers the new product name.
            for (int i = 0; i < 100 && !"Woda 0,5l".equals(product(pos).getString("Nazwa")); i++) {
                Thread.sleep(200);
            }
            // One reload must carry both edits, so the customer name is checked right after the
            // product name without polling.
            assertEquals("Woda 0,5l", product(pos).getString("Nazwa"));
            assertEquals("Anna Nowak", customer(pos).getString("Nazwa"));
        }
    }
}
