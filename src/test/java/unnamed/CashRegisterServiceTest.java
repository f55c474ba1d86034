/*
 * Integration tests that start the store-chain server for real and send it the register's RPC
 * requests through RemoteConnection, then check the answers and the rows written to the test
 * database. Each test seeds rows in the 15000–15999 id ranges in data(). It opens a server on its
 * own port, usually starts a register session with START and checks replies and tables. clean()
 * runs both before seeding and after each test so the fixed ids never collide. The last test
 * exercises codec and lookup helpers directly, without a server.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dane dla kas: serwer sieci sklepów uruchomiony jak przez użytkownika, żądania kasy przez klienta
 * projektu (RemoteConnection), jak stand-in kasy. Kasa nr 15005 (KasaId 15001) w magazynie 15001.
 */
class CashRegisterServiceTest {

    static final String START = "{'Function': 'startDbxSessionAsPrinter', 'Params': {'PrinterNr': 15005, 'ApplicationType': 'PcPos7',"
            + " 'ApplicationVersion': {'#list': 'INTEGER', 'v': [7, 2, 47, 0]}, 'ClientVerifyPassword': ''}}";

    /**
     * JUnit creates a fresh directory for each test and removes it afterwards; it is passed to
     * ServerRunner.start as the server's working directory.
     */
    @TempDir
    File dir;

    /**
     * Assigned anew in data() before every test and used by the sql and row helpers, so it is
     * never null inside a test body.
     */
    ConnectionFactory db;

    @BeforeEach
    void data() throws Exception {
        db = TestDb.factory("getdate", "Konfig", "stock", "Uzytkownik", "repl", "cloud", "kasa");
        // Removing the fixed-id rows first means a run that stopped before @AfterEach cannot leave
        // rows behind that would make the inserts below fail on duplicate keys.
        clean();
        // Seeds the fixtures that the assertions depend on. Product 15003 has an older change
        // time, so time-filtered reads skip it. Stock rows exist only for products 15001 and 15002
        // in warehouse 15001. Customer 15200 carries a Pkt=120 entry in Rezerwa1. Shops 15300 and
        // 15301 map store numbers 15001 and 15002 to warehouses 15001 and 15002. Price plan 15002
        // has a validity window that has already ended. Konfig names start with T15 so clean() can
        // find them.
        sql("insert into Magazyn (MagId, Nazwa, Numer) values (15001, 'Sklep 15001', 15001), (15002, 'Sklep 15002', 15002)",
            "insert into Kasa (KasaId, MagId, Numer, Nazwa, Aktywny) values (15001, 15001, 15005, 'Kasa 15005', 1)",
            "insert into Asort (AsId, Nazwa) values (15001, 'Spożywcze'), (15002, 'Chemia')",
            "insert into Towar (TowId, Kod, Nazwa, CenaEw, CenaDet, Stawka, AsId, Aktywny, Zmiana) values"
                + " (15001, '5900000015001', 'Kawa 1kg', 40, 59.99, 23, 15001, 1, '2026-12-01 10:00:00'),"
                + " (15002, '5900000015002', 'Herbata', 5, 8.99, 23, 15001, 1, '2026-12-02 10:00:00'),"
                + " (15003, '5900000015003', 'Płyn', 7, 12.50, 23, 15002, 1, '2020-01-01 10:00:00')",
            "insert into KodDod (TowId, Kod) values (15001, '2000000015001')",
            "insert into Istw (TowId, MagId, StanMag, CenaMag) values (15001, 15001, 12, 40), (15002, 15001, 100, 5)",
            "insert into Kontrahent (KontrId, Nazwa, Skrot, Miasto, Aktywny, Odbiorca, Dostawca, Zmiana, Rezerwa1, PoziomRabatu) values"
                + " (15200, 'Jan Kowalski', 'Kowalski', 'Kraków', 1, 1, 0, '2026-12-01', 'PozSpHurt;Pkt=120', 0),"
                + " (15201, 'Hurtownia Alfa', 'Alfa', 'Tarnów', 1, 0, 1, '2026-12-01', null, 0),"
                + " (15300, 'Sklep Centrum', 'Centrum', 'Kraków', 1, 0, 0, '2026-12-01', null, 0),"
                + " (15301, 'Sklep Rynek', 'Rynek', 'Tarnów', 1, 0, 0, '2026-12-01', null, 0)",
            "insert into Osoba (KontrId, Nazwisko) values (15200, 'Kowalski Jan')",
            "insert into Sklep (SklepId, MagId, NrSklepu, Rola) values (15300, 15001, 15001, 1), (15301, 15002, 15002, 1)",
            "insert into Uzytkownik (UzId, Identyfikator, Haslo, Nazwisko, Aktywny, NrKasjera, Rola, KodKasjera, NrSzuflady) values"
                + " (15001, 'anna15', 'tajne', 'Anna Nowak', 1, 15007, 0, '15007', 1)",
            "insert into Uprawnienie (UzId, Rodzaj, Jest) values (15001, '9', 1), (15001, ':', 1)",
            "insert into Waluta (WalId, Kod, Nazwa, Kurs, Znaczenie, Aktywny, Zmiana) values"
                + " (15001, 'PLN', 'Złoty', 1, 1, 1, '2026-12-01'), (15002, 'EUR', 'Euro', 4.3, 2, 1, '2030-12-05')",
            "insert into HarmWpis (HarmId, Nazwa, WaznyOd, WaznyDo, Zmiana) values (15001, 'Grudzień', '2026-12-01', '2099-12-31', '2026-12-01'),"
                + " (15002, 'Styczeń 2020', '2020-01-01', '2020-02-01', '2026-12-01')",
            "insert into HarmCeny (HarmId, TowId, CenaDet) values (15001, 15001, 49.99)",
            "insert into Miasto (MId, Nazwa, Aktywny, Zmiana) values (15001, 'Kraków', 1, '2030-12-01')",
            "insert into SkladnikWzorca (SkWzId, TowIdWzorca, Kolejnosc, Nazwa, Ilosc, Cena, Aktywny, Zmiana) values (15001, 15003, 1, 'Napój', 1, 0, 1, '2026-12-01')",
            "insert into TowarSkladnika (SkWzId, TowId, Kolejnosc, Domyslny) values (15001, 15002, 1, 1)",
            "insert into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('PosPaymentForm', 'T15GOT', '0'), ('PosPaymentForm', 'T15KARTA', '1'),"
                + " ('Dane_wojewodztwa', 'Wojewodztwa', 'małopolskie;śląskie'), ('TekstyDok_Tekst1', 'Tekst151', 'Wpłata własna'),"
                + " ('KSeF', 'T15Token', 'T15-ksef'), ('ProfilePartii', 'T15', 'Profil 1')");
    }

    /**
     * Also called from data() before seeding, so it must tolerate tables that have no matching
     * rows.
     */
    @AfterEach
    void clean() {
        // Each statement deletes only this test's id range. Dok rows are also matched by the
        // ZW/15001/ number prefix, because saveDocument assigns its own DokId. SklepOstDok is
        // cleared by store number 15001, which notifySavedDocument writes. Konfig rows are matched
        // by the T15 prefix, Tekst151 and the province-list entry.
        sql("delete from Kasa where KasaId between 15000 and 15999", "delete from KasPar where KasaId between 15000 and 15999",
            "delete from LicznikDok where KasaId between 15000 and 15999", "delete from ZdarzenieKasy where KasaId between 15000 and 15999",
            "delete from Paragon where KasaId between 15000 and 15999", "delete from Magazyn where MagId between 15000 and 15999",
            "delete from Towar where TowId between 15000 and 15999", "delete from KodDod where TowId between 15000 and 15999",
            "delete from Istw where TowId between 15000 and 15999", "delete from Asort where AsId between 15000 and 15999",
            "delete from Kontrahent where KontrId between 15000 and 15999", "delete from Osoba where KontrId between 15000 and 15999",
            "delete from Sklep where SklepId between 15000 and 15999", "delete from SklepTowar where SklepId between 15000 and 15999",
            "delete from SklepIstw where SklepId between 15000 and 15999", "delete from KontrOpis where KontrId between 15000 and 15999",
            "delete from Uzytkownik where UzId between 15000 and 15999", "delete from Uprawnienie where UzId between 15000 and 15999",
            "delete from Waluta where WalId between 15000 and 15999", "delete from HarmWpis where HarmId between 15000 and 15999",
            "delete from HarmCeny where HarmId between 15000 and 15999", "delete from Miasto where MId between 15000 and 15999",
            "delete from SkladnikWzorca where SkWzId between 15000 and 15999", "delete from TowarSkladnika where SkWzId between 15000 and 15999",
            "delete from Dok where DokId between 15000 and 15999 or NrDok like 'ZW/15001/%'",
            "delete from PozDok where DokId between 15000 and 15999", "delete from DokKontr where DokId between 15000 and 15999",
            "delete from SklepOstDok where NrSklepu = 15001", "delete from Notatki where TowId between 15000 and 15999",
            "delete from Konfig where ParNazwa like 'T15%' or ParNazwa = 'Tekst151' or (ParGrupa = 'Dane_wojewodztwa' and ParNazwa = 'Wojewodztwa')");
    }

    /**
     * Runs the statements in the given order against the test database through TestDb.
     */
    void sql(String... statements) {
        TestDb.sql(db, statements);
    }

    /**
     * Delegates the single-row query to TestDb; callers then read columns from the returned record
     * by their select aliases.
     */
    DataRecord row(String query) {
        return TestDb.row(db, query);
    }

    /**
     * Every apostrophe is turned into a double quote so requests can be written inline without
     * escaping; as a result, request text cannot contain a literal apostrophe. The JSON is then
     * converted by RpcProtocol into a DataRecord and sent. The '#list', '#date' and '#dec' objects
     * in requests carry typed lists, dates and decimals.
     */
    static Object call(RemoteConnection pos, String request) {
        return pos.call((DataRecord) RpcProtocol.fromJson(new JSONObject(request.replace('\'', '"'))));
    }

    /**
     * Fails the test unless the call throws a RuntimeException or a subclass. The message is
     * returned so callers can check the server's error text with contains.
     */
    static String failure(RemoteConnection pos, String request) {
        return assertThrows(RuntimeException.class, () -> call(pos, request)).getMessage();
    }

    /**
     * The cast throws ClassCastException if the server answered with a cursor rather than a single
     * record.
     */
    static DataRecord record(RemoteConnection pos, String request) {
        return (DataRecord) call(pos, request);
    }

    /**
     * Advances the cursor once. The request text is the assertion message, so an empty result
     * names the call that produced it.
     */
    static DataRecord first(RemoteConnection pos, String request) {
        ResultCursor rows = (ResultCursor) call(pos, request);
        assertTrue(rows.next(), request);
        return rows.current();
    }

    /**
     * Advances the cursor to its end, so the rows are consumed and cannot be read again. An empty
     * result gives 0.
     */
    static int count(Object rows) {
        int n = 0;
        for (ResultCursor c = (ResultCursor) rows; c.next(); n++) {
        }
        return n;
    }

    @Test
    void posSessionStartsAndStopsSavingTheRegisterState() throws Exception {
        // Each test uses a different port so servers from separate tests do not clash. The
        // StoreChainStatusListenerOn setting is what makes the StoreChainStatus service below
        // reachable.
        try (ServerRunner server = ServerRunner.start(dir, 61003, "Pcm72Sklep", "[Application]\nStoreChainStatusListenerOn=1\n")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            // Stopping before any start must fail, which shows the session check runs before the
            // request parameters are read.
            assertTrue(failure(pos, "{'Function': 'stopDbxSession', 'Params': {}}").contains("Brak otwartej sesji kasy"));
            // Replacing "15005," including the comma changes only the PrinterNr value. No register
            // with number 15009 is seeded, so the start is refused.
            assertTrue(failure(pos, START.replace("15005,", "15009,")).contains("Brak aktywnej kasy o numerze 15009"));
            DataRecord started = record(pos, START);
            assertEquals(15001, started.getInt("KasaId"));
            assertEquals(15001, started.getInt("MagId"));
            assertTrue(started.getBoolean("IsLotControlSupported"));
            // Length 36 is the canonical textual UUID form: 32 hex digits plus four hyphens.
            assertEquals(36, started.getString("PosDbUUID").length());
            // With saveLastCommunicationSuccessTime set, the stop writes the
            // Pos7_OstatniaPrawidlowaKomunikacja row checked below. Type and version rows come
            // from the start request.
            record(pos, "{'Function': 'stopDbxSession', 'Params': {'saveLastCommunicationSuccessTime': true}}");

            assertEquals("PcPos7", row("select ParWartosc from KasPar where KasaId = 15001 and ParNazwa = 'Pos7_TypAplikacji'").getString("ParWartosc"));
            assertEquals("7.2.47.0", row("select ParWartosc from KasPar where KasaId = 15001 and ParNazwa = 'Pos7_NumerWersji'").getString("ParWartosc"));
            assertNotNull(row("select ParWartosc from KasPar where KasaId = 15001 and ParNazwa = 'Pos7_OstatniaPrawidlowaKomunikacja'"));
                            // Session start, stop, last communication and version must be visible
                            // on the separate status service, read over its own connection.
                            RemoteConnection status = server.connect("StoreChainStatus");
                String states = RpcProtocol.toJson(call(status, "{'Function': 'readCashDesks', 'Params': {}}")).toString();
                assertTrue(states.contains("\"Number\":15005") && states.contains("SessionStart") && states.contains("SessionStop")
                        && states.contains("LastCommunication") && states.contains("7.2.47.0"), states);
        }
    }

    @Test
    void masterDataGoesDownToThePos() throws Exception {
        try (ServerRunner server = ServerRunner.start(dir, 61005, "Pcm72Sklep", "")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            // Master-data reads are refused until a session is open. START is sent only after this
            // check.
            assertTrue(failure(pos, "{'Function': 'readProductsByTime', 'Params': {'StartTime': '2026-01-01 00:00:00', 'LastTowId': 15000}}")
                    .contains("Brak otwartej sesji kasy"));
            record(pos, START);
            // towary zmienione od 2026 (bez towaru 15003) z kodami dodatkowymi i stanem magazynu kasy
            ResultCursor products = (ResultCursor) call(pos, "{'Function': 'readProductsByTime', 'Params': {'StartTime': '2026-01-01 00:00:00', 'LastTowId': 15000}}");
            assertTrue(products.next());
            assertEquals(15001, products.current().getInt("TowId"));
            // compareTo rather than equals, because BigDecimal.equals also compares scale and 12
            // and 12.000 would differ.
            assertEquals(0, new BigDecimal("12").compareTo(products.current().getDecimal("StanMag")));
            assertEquals("2000000015001", ((DataRecord) products.current().getList("KodyDod").get(0)).getString("Kod"));
            assertTrue(products.next());
            assertEquals(15002, products.current().getInt("TowId"));
            // With an earlier start time and LastTowId 15002, the page begins at 15003, which has
            // no Istw row. OstatniaPaczka 1 marks this as the last page.
            DataRecord page = record(pos, "{'Function': 'readStanyTowarowByTimePaczka', 'Params': {'StartTime': '2019-01-01 00:00:00', 'LastTowId': 15002}}");
            assertEquals(1, page.getInt("OstatniaPaczka"));
            assertEquals(15003, ((DataRecord) page.getList("StanyTowarow").get(0)).getInt("TowId"));
            // Assortment 15002 holds only product 15003, so the first row must be 15003.
            assertEquals(15003, first(pos, "{'Function': 'readProductsByAsort', 'Params': {'AsortId': 15002}}").getInt("TowId"));
            // tylko zmiany istotne, magazyn bez sklepu
            sql("update Towar set ZmianaIstotna = '2026-12-01' where TowId = 15001");
            // MagId 15003 has no Magazyn or Sklep row, yet the paged read must still return
            // product 15001, whose ZmianaIstotna was just set.
            DataRecord significant = record(pos, "{'Function': 'readProductsByTimePaczka', 'Params': {'StartTime': '2026-01-01 00:00:00',"
                    + " 'LastTowId': 15000, 'MagId': 15003, 'TylkoZmianyIstotne': true}}");
            assertEquals(15001, ((DataRecord) significant.getList("Towary").get(0)).getInt("TowId"));
            // klient z punktami i kierowcą, dostawca z filtra rodzaju
            DataRecord customer = first(pos, "{'Function': 'readCustomersByTime', 'Params': {'StartTime': '2026-01-01 00:00:00'}}");
            // Starting after KontrId 15200 with the Dostawca filter, the first row is 15201, the
            // only seeded supplier. The answer spells the key as Kontrid.
            DataRecord contractors = record(pos, "{'Function': 'readCustomersByTimeByTypePaczka', 'Params': {'StartTime': '2026-01-01 00:00:00',"
                    + " 'LastKontrId': 15200, 'Dostawca': true}}");
            assertEquals(15201, ((DataRecord) contractors.getList("Kontrahenci").get(0)).getInt("Kontrid"));
            ResultCursor customers = (ResultCursor) call(pos, "{'Function': 'readCustomersByTime', 'Params': {'StartTime': '2026-01-01 00:00:00'}}");
            // Scans forward until the row for customer 15200, since other customers in the
            // database may be returned before it.
            while (customers.next() && customers.current().getInt("Kontrid") != 15200) {
            }
            // The expected 120 matches the Pkt=120 entry seeded in Rezerwa1, and the driver name
            // comes from the Osoba row of the same KontrId.
            assertEquals(0, new BigDecimal("120").compareTo(customers.current().getDecimal("LoyaltyPoints")));
            assertEquals("Kowalski Jan", customers.current().getString("CarDriverNames"));
            assertEquals(2, customers.current().getInt("PoziomCenSprzedazy"));
            assertNotNull(customer);
            // słowniki
            ResultCursor operators = (ResultCursor) call(pos, "{'Function': 'readOperators', 'Params': {'HasloOtwarte': true}}");
            while (operators.next() && operators.current().getInt("Uzid") != 15001) {
            }
            assertEquals(1, operators.current().getInt("Rodzaj"));
            // Of the seeded currencies only EUR has a Zmiana after lastDate, so it is the first
            // row returned.
            assertEquals("EUR", first(pos, "{'Function': 'readCurrencyRates', 'Params': {'lastDate': '2030-12-01 00:00:00'}}").getString("Kod"));
            // Appending the payment-form count to the pay-in comments lets one assertion check the
            // Tekst151 text and, through the final character, that the count's last digit is not
            // 0.
            String forms = RpcProtocol.toJson(record(pos, "{'Function': 'readCommentsForPayIn', 'Params': {}}")).toString()
                    + count(call(pos, "{'Function': 'readPaymentForms', 'Params': {}}"));
            assertTrue(forms.contains("Wpłata własna") && !forms.endsWith("0"), forms);
            // onlyActive with LastHarmId 15000 leaves only plan 15001, whose window is still open.
            // The expired plan 15002 must not appear anywhere in the JSON.
            DataRecord plans = record(pos, "{'Function': 'readPricePlanProducts', 'Params': {'StartTime': '2026-01-01 00:00:00', 'onlyActive': true, 'LastHarmId': 15000}}");
            DataRecord plan = (DataRecord) plans.getList("Harmonogramy").get(0);
            assertEquals(15001, plan.getInt("HarmId"));
            assertFalse(RpcProtocol.toJson(plans).toString().contains("Styczeń 2020"));
            assertEquals(15001, ((DataRecord) plan.getList("Ceny").get(0)).getInt("TowId"));
            // The Konfig value 'małopolskie;śląskie' is split on ';' into a list, so index 1 is
            // the second province.
            assertEquals("śląskie", record(pos, "{'Function': 'readWojewodztwa', 'Params': {}}").getList("Wojewodztwa").get(1));
            // City 15001 has a Zmiana after the LastUpdate date and an id after LastMId 15000, so
            // it is the first row of the page.
            assertEquals("Kraków", ((DataRecord) record(pos, "{'Function': 'readMiastaPaczka', 'Params': {'LastUpdate': {'#date': '2030-01-01 00:00:00'},"
                    + " 'LastMId': 15000}}").getList("Miasta").get(0)).getString("Nazwa"));
            // gastroSetId 15003 matches TowIdWzorca of component 15001. Its TowarSkladnika row
            // lists product 15002, returned as TowIdProduktu.
            DataRecord set = (DataRecord) record(pos, "{'Function': 'readDataForGastroSet', 'Params': {'gastroSetId': 15003}}").getList("SkladnikiWzorca").get(0);
            assertEquals(15002, ((DataRecord) set.getList("TowarySkladnika").get(0)).getInt("TowIdProduktu"));
            // Comes from the Konfig row seeded under group KSeF with name T15Token.
            assertEquals("T15-ksef", first(pos, "{'Function': 'readKsefParams', 'Params': {}}").getString("ParWartosc"));
            // ShopNr 15002 resolves through Sklep 15301 to that contractor's name and to warehouse
            // 15002, asserted on the next line.
            assertEquals("Sklep Rynek", record(pos, "{'Function': 'readShopInfo', 'Params': {'ShopNr': 15002}}").getString("Name"));
            assertEquals(15002, record(pos, "{'Function': 'readShopInfo', 'Params': {'ShopNr': 15002}}").getInt("MagId"));
        }
    }

    @Test
    void documentCountersIncreasePerRegisterAndKind() throws Exception {
        try (ServerRunner server = ServerRunner.start(dir, 61007, "Pcm72Sklep", "")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            // Unlike the other requests, DocType and ExtType sit at the top level of the request
            // rather than inside Params.
            String incAndRead = "{'Function': 'documentCounterIncAndRead', 'DocType': 'NON_CANCEL_RECEIPT', 'ExtType': 0}";
            assertTrue(failure(pos, incAndRead).contains("Brak otwartej sesji kasy"));
            record(pos, START);
            // Each increment-and-read raises the counter by one from 0, so two calls give 1 then
            // 2. A plain read does not change the value.
            assertEquals(1, record(pos, incAndRead).getInt("DocumentCounter"));
            assertEquals(2, record(pos, incAndRead).getInt("DocumentCounter"));
            assertEquals(2, record(pos, "{'Function': 'documentCounterRead', 'DocType': 'NON_CANCEL_RECEIPT', 'ExtType': 0}").getInt("DocumentCounter"));
            // ExtType 1 keeps a separate counter, which reads 0 because it was never incremented.
            assertEquals(0, record(pos, "{'Function': 'documentCounterRead', 'DocType': 'NON_CANCEL_RECEIPT', 'ExtType': 1}").getInt("DocumentCounter"));
            // The counter is stored per KasaId, TypDok and Rodzaj, with ExtType kept as Rodzaj, so
            // it persists in the database beyond the session.
            assertEquals(2, row("select Licznik from LicznikDok where KasaId = 15001 and TypDok = 'NON_CANCEL_RECEIPT' and Rodzaj = 0").getInt("Licznik"));
        }
    }

    @Test
    void monitoringIsStoredAndReported() throws Exception {
        // Four receipts of cashier 15007 on the same day form the latest shift for operator 15007.
        // readCashOutForLatestShift below must return a cash withdrawal of 120 from them.
        sql("insert into Paragon (KasaId, TypPar, Aktywny, Kasjer, DataCzas, Gotowka, Karta) values"
                + " (15001, 5, 1, '15007', '2026-12-01 08:00:00', 0, 0), (15001, 3, 1, '15007', '2026-12-01 08:05:00', 200, 0),"
                + " (15001, 1, 1, '15007', '2026-12-01 09:00:00', 50, 30), (15001, 4, 1, '15007', '2026-12-01 12:00:00', 80, 0)");
        try (ServerRunner server = ServerRunner.start(dir, 61009, "Pcm72Sklep", "[Application]\nStoreChainStatusListenerOn=1\n")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            assertTrue(failure(pos, "{'Function': 'sendMonitoringTypeDef', 'Params': {'Typ': 'Temperatura'}}").contains("Brak otwartej sesji kasy"));
            record(pos, START);
            // ServerTime must be answered. The ClientTime sent here also shows up on the status
            // service checked at the end.
            assertNotNull(record(pos, "{'Function': 'sendAndReadTime', 'Params': {'ClientTime': '2026-12-01 10:00:00'}}").getString("ServerTime"));
            record(pos, "{'Function': 'sendExceptionTab', 'Params': {'ExceptionTab': {'#list': 'STRUCT', 'v': [{'Time': {'#date': '2026-12-01 10:00:00'}, 'Exception': {'Message': 'Błąd drukarki'}}]}}}");
            // The type definition is stored as an event row whose positive id is returned.
            assertTrue(record(pos, "{'Function': 'sendMonitoringTypeDef', 'Params': {'Typ': 'Temperatura'}}").getInt("ZdarzenieId") > 0);
            record(pos, "{'Function': 'sendMonitoringOperation', 'Params': {'Operacja': 'Szuflada'}}");
            record(pos, "{'Function': 'sendMonitoringValChange', 'Params': {'Typ': 'Temperatura', 'Wartosc': {'#dec': '21.5'}}}");
            record(pos, "{'Function': 'rcpEventSend', 'Params': {'OperatorId': 15007, 'Zdarzenie': 'Wejscie'}}");
            // baza kasy nieznana serwerowi: IsError; zapisana przy tym wysłaniu, następnym razem już znana
            String uuid = "{'Function': 'sendPosDbUUID', 'Params': {'PosDbUUID': '123e4567-e89b-12d3-a456-426614174000'}}";
            // The first send reports IsError because the database id is unknown, but it also
            // stores the id. The second send therefore finds it known and omits IsError.
            assertTrue(record(pos, uuid).getBoolean("IsError"));
            assertFalse(record(pos, uuid).has("IsError"));
            DataRecord cashOut = (DataRecord) record(pos, "{'Function': 'readCashOutForLatestShift', 'Params': {'OperatorId': 15007}}").getList("Withdrawal").get(0);
            // T15GOT is the external id seeded in Konfig for payment form 0, which is how the cash
            // form is reported.
            assertEquals("T15GOT", cashOut.getString("PaymentFormExtId"));
            assertEquals(0, new BigDecimal("120").compareTo(cashOut.getDecimal("Value")));
            // With KwotyWgZapisow, amounts are taken from the recorded entries and two withdrawal
            // items are expected instead of one.
            assertEquals(2, record(pos, "{'Function': 'readCashOutForLatestShift', 'Params': {'OperatorId': 15007, 'KwotyWgZapisow': true}}")
                    .getList("Withdrawal").size());

            // A value change is stored with Rodzaj ZmianaWartosci, and its data text contains the
            // sent decimal.
            assertEquals("ZmianaWartosci", row("select Rodzaj from ZdarzenieKasy where KasaId = 15001 and Dane like '%21.5%'").getString("Rodzaj"));
            // clean() removed earlier events for this register, so exactly four rows were written
            // by the calls in this test.
            assertEquals(4, row("select count(*) as Ile from ZdarzenieKasy where KasaId = 15001").getInt("Ile"));
            assertEquals("123e4567-e89b-12d3-a456-426614174000",
                    row("select ParWartosc from KasPar where KasaId = 15001 and ParNazwa = 'Pos7_PosDbUUID'").getString("ParWartosc"));
                            RemoteConnection status = server.connect("StoreChainStatus");
                String states = RpcProtocol.toJson(call(status, "{'Function': 'readCashDesks', 'Params': {}}")).toString();
                // The printer error from sendExceptionTab and the client time must both reach the
                // status service.
                assertTrue(states.contains("Błąd drukarki") && states.contains("ClientTime"), states);
            }
    }

    @Test
    void centralQueriesAnswerFromTheKonsolaDatabase() throws Exception {
        // Extra fixtures for the central database. Shop 15301 lists product 15001 under local id 1
        // with stock 4. KontrOpis 235 holds seven targets separated by ';'. Two MW documents go to
        // shop 15300 (store 15001). A PZ of 20 units and sales of 120 and 300 share one day. A
        // sale of 150 to customer 15200 is dated now. Customer 15200 is raised to discount level
        // 7, which matches the Notatki row of product 15001 only.
        sql("insert into SklepTowar (SklepId, SklepTowId, TowId, CenaEw, CenaDet, Stawka) values (15301, 1, 15001, 40, 60, 23)",
            "insert into SklepIstw (SklepId, SklepTowId, StanMag) values (15301, 1, 4)",
            "insert into KontrOpis (KontrId, Znaczenie, Tekst) values (15300, 235, '100;200;300;400;500;600;700')",
            "insert into Dok (DokId, TypDok, NrDok, Aktywny, Data, MagId, Razem, Kwota1, Kwota2, DoZaplaty) values"
                + " (15500, 6, 'MW/15001/1', 1, '2026-12-01', 15002, 0, 0, 0, 0), (15501, 6, 'MW/15001/2', 1, '2026-12-03', 15002, 0, 0, 0, 0),"
                + " (15502, 2, 'PZ/15502', 1, '2026-12-02', 15001, 0, 0, 0, 0), (15503, 33, 'PA/15503', 1, '2026-12-02', 15001, 120, 0, 0, 120),"
                + " (15504, 21, 'FV/15504', 1, '2026-12-02', 15001, 300, 0, 0, 300)",
            // sprzedaż klienta przed chwilą, jak paragon kasy (bez opakowań: Kwota1, Kwota2 domyślne)
            "insert into Dok (DokId, TypDok, NrDok, Aktywny, Data, MagId, Razem, DoZaplaty) values (15505, 21, 'PA/15505', 1, now(), 15001, 150, 150)",
            "insert into DokKontr (DokId, KontrId) values (15500, 15300), (15501, 15300), (15504, 15200), (15505, 15200)",
            "update Kontrahent set PoziomRabatu = 7 where KontrId = 15200",
            "insert into Notatki (TowId, Kolejnosc, Tekst) values (15001, 7, '3'), (15002, 5, '9')",
            "insert into PozDok (DokId, Kolejnosc, TowId, IloscPlus, IloscMinus, TypPoz) values (15500, 1, 15001, 5, 0, 0),"
                + " (15501, 1, 15002, 10, 0, 0), (15502, 1, 15001, 20, 0, 0), (15504, 1, 15001, 3, 0, 0)");
        // Pcm72Konsola mode answers central queries, so these requests need no register session.
        try (ServerRunner server = ServerRunner.start(dir, 61011, "Pcm72Konsola", "")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            // The product is looked up by its main EAN. The expected shop is 15301, reported as a
            // string StoreId with stock 4.
            DataRecord stock = record(pos, "{'Function': 'readProductStock', 'Params': {'ProductId': '5900000015001', 'OnlyNonZeroStock': false, 'ShopNr': 15001}}");
            DataRecord shop = (DataRecord) stock.getList("StockInfo").get(0);
            assertEquals("15301", shop.getString("StoreId"));
            assertEquals(0, new BigDecimal("4").compareTo(shop.getDecimal("ProductStock")));
            assertTrue(failure(pos, "{'Function': 'readProductStock', 'Params': {'ProductId': '0000', 'OnlyNonZeroStock': false}}").contains("Brak towaru dla kodu: 0000"));
            // Warehouse 15001 has two Istw rows, for products 15001 and 15002, so the list has two
            // entries.
            assertEquals(2, record(pos, "{'Function': 'readAllProductStock', 'Params': {'MagId': 15001}}").getList("StanyMag").size());
            DataRecord limits = record(pos, "{'Function': 'readCustomerSaleLimitInfo', 'Params': {'CustomerId': '15200'}}");
            assertNotNull(limits.getValue("MonthlyLimit"));
            // TodaysSale is parsed through toString so the check holds whatever numeric type the
            // server returns. Only the sale dated now counts, giving 150.
            assertEquals(0, new BigDecimal("150").compareTo(new BigDecimal(limits.getValue("TodaysSale").toString())), limits.toString());
            // limity ilości z notatek poziomu rabatu klienta
            assertEquals(1, limits.getList("SaleLimits").size(), limits.toString());
            assertEquals("15001", ((DataRecord) limits.getList("SaleLimits").get(0)).getString("ProductId"));
            // identyfikator klienta, który nie jest liczbą: błąd, a połączenie z bazą zamknięte
            String sessions = "select count(*) as Ile from information_schema.processlist where db = 'galnolix_test'";
            int open = row(sessions).getInt("Ile");
            for (int i = 0; i < 3; i++) {
                assertTrue(failure(pos, "{'Function': 'readCustomerSaleLimitInfo', 'Params': {'CustomerId': 'K15200'}}").contains("Brak klienta dla id: K15200"));
            }
            assertEquals(open, row(sessions).getInt("Ile"));
            // MW sklepu: najstarsze nieodebrane, po potwierdzeniu następne
            assertEquals("MW/15001/1", record(pos, "{'Function': 'readMW', 'Params': {'ShopNumber': 15001, 'PosNumber': 15005}}").getString("NrDok"));
            // Confirming the document records its date in SklepOstDok with Rodzaj 'mw', so the
            // next read moves on to the later MW.
            record(pos, "{'Function': 'notifySavedDocument', 'Params': {'ShopNumber': 15001, 'PosNumber': 15005, 'DocId': 'MW/15001/1',"
                    + " 'LastUpdate': {'#date': '2026-12-01 00:00:00'}}}");
            DataRecord next = record(pos, "{'Function': 'readMW', 'Params': {'ShopNumber': 15001, 'PosNumber': 15005}}");
            assertEquals("MW/15001/2", next.getString("NrDok"));
            // Positions come from PozDok of document 15501, whose only item is product 15002.
            assertEquals(15002, ((DataRecord) next.getList("Pozycje").get(0)).getInt("TowId"));
            assertNotNull(row("select Data from SklepOstDok where NrSklepu = 15001 and Rodzaj = 'mw'"));
            // drugie potwierdzenie, z późniejszą datą, przesuwa datę ostatniego MW
            record(pos, "{'Function': 'notifySavedDocument', 'Params': {'ShopNumber': 15001, 'PosNumber': 15005, 'DocId': 'MW/15001/2',"
                    + " 'LastUpdate': {'#date': '2026-12-03 00:00:00'}}}");
            // date_format turns the stored date into text so it can be compared without depending
            // on the column type.
            assertEquals("2026-12-03", row("select date_format(Data, '%Y-%m-%d') as D from SklepOstDok where NrSklepu = 15001 and Rodzaj = 'mw'").getString("D"));
            failure(pos, "{'Function': 'readMW', 'Params': {'ShopNumber': 15001, 'PosNumber': 15005}}"); // nie ma już MW do odebrania
            // An unknown DocId makes the confirmation fail with the MW read error.
            assertTrue(failure(pos, "{'Function': 'notifySavedDocument', 'Params': {'ShopNumber': 15001, 'PosNumber': 15005, 'DocId': 'MW/0/0',"
                    + " 'LastUpdate': {'#date': '2026-12-01 00:00:00'}}}").contains("Błąd podczas odczytu MW"));
            // zamówienie wewnętrzne kasy w bazie Konsoli
            String number = record(pos, "{'Function': 'saveDocument', 'Params': {'ShopNumber': 15001, 'Doc': {'DocumentType': 50, 'Items':"
                    + " {'#list': 'STRUCT', 'v': [{'TowId': 15001, 'Quantity': {'#dec': '4'}, 'Price': {'#dec': '40'}}]}}}}").getString("DocNumber");
            assertTrue(number.startsWith("ZW/15001/"), number);
            DataRecord order = row("select D.TypDok, D.MagId, P.IloscPlus from Dok D join PozDok P on (P.DokId = D.DokId) where D.NrDok = '" + number + "'");
            assertEquals(50, order.getInt("TypDok"));
            assertEquals(15001, order.getInt("MagId"));
            // The row is deleted here because its DokId was assigned by the server. clean() also
            // matches it by the ZW number prefix.
            sql("delete from PozDok where DokId = (select DokId from Dok where NrDok = '" + number + "')",
                "delete from DokKontr where DokId = (select DokId from Dok where NrDok = '" + number + "')",
                "delete from Dok where NrDok = '" + number + "'");
            // Type 77 is not accepted, so the save must fail with the document-save error text.
            assertTrue(failure(pos, "{'Function': 'saveDocument', 'Params': {'ShopNumber': 15001, 'Doc': {'DocumentType': 77, 'Items': {'#list': 'STRUCT', 'v': []}}}}")
                    .contains("Błąd podczas zapsiu dokumentu"));
            // TowIdTab and DataTab are parallel lists. The PZ of 20 units of product 15001 on the
            // requested day gives IloscDostaw 20.
            DataRecord deliveries = (DataRecord) record(pos, "{'Function': 'readIlosciDostawIZwrotow', 'Params': {'ShopNr': 15001, 'TowIdTab':"
                    + " {'#list': 'INTEGER', 'v': [15001]}, 'DataTab': {'#list': 'DATE', 'v': [{'#date': '2026-12-02 00:00:00'}]}}}").getList("Dane").get(0);
            assertEquals(0, new BigDecimal("20").compareTo(new BigDecimal(deliveries.getString("IloscDostaw"))));
            DataRecord sales = record(pos, "{'Function': 'readTargetyISprzedaz', 'Params': {'ShopNr': 15001, 'Data': {'#date': '2026-12-02 00:00:00'}}}");
            // Targets are the ';'-separated KontrOpis values, so '100;200;300;…' gives "300" at
            // index 2.
            assertEquals("300", ((DataRecord) sales.getList("Targety").get(2)).getString("Target"));
            // Sales on the requested day in warehouse 15001 are PA 120 plus FV 300, which makes
            // 420. The PZ and MW documents are not counted.
            assertEquals(0, new BigDecimal("420").compareTo(new BigDecimal(((DataRecord) sales.getList("Sprzedaz").get(0)).getString("Sprzedaz"))));
        }
    }

    @Test
    void echoAndObjectExchangeReturnTheData() throws Exception {
        try (ServerRunner server = ServerRunner.start(dir, 61013, "Pcm72Sklep", "")) {
            RemoteConnection pos = server.connect("StoreChainServer");
            // Echo returns the request's Params unchanged, keeping an integer and a string.
            DataRecord echo = record(pos, "{'Function': 'echo', 'Params': {'a': 1, 'b': 'tekst'}}");
            assertEquals(1, echo.getInt("a"));
            assertEquals("tekst", echo.getString("b"));
            // The object type in lower case comes back as ReadZmiana. Both data records must be
            // returned with their fields intact.
            DataRecord object = record(pos, "{'Function': 'dataExchangeObject', 'Params': {'PosPcm72ObjectType': 'readzmiana',"
                    + " 'pcm72Data': {'ZmianaId': 15001}, 'posData': {'Kasa': 15005}}}");
            assertEquals("ReadZmiana", object.getString("PosPcm72ObjectType"));
            assertEquals(15001, object.getRecord("pcm72Data").getInt("ZmianaId"));
            assertEquals(15005, object.getRecord("posData").getInt("Kasa"));
            // Without pcm72Data the exchange fails, and the message names the missing key.
            assertTrue(failure(pos, "{'Function': 'dataExchangeObject', 'Params': {'PosPcm72ObjectType': 'ReadZmiana'}}").contains("pcm72Data"));
        }
    }

    @Test
    void loyaltyPointsAndDocumentCodesFollowTheirRules() {
        // encode replaces the Pkt value and keeps the rest of the text, so Pkt=3 with 15 points
        // becomes Pkt=15.
        assertEquals("PozSpHurt;Pkt=15", LoyaltyPointsCodec.encode("PozSpHurt;Pkt=3", Money.of(15)));
        assertEquals(0, Money.of(15).compareTo(LoyaltyPointsCodec.decode("PozSpHurt;Pkt=15")));
        // A null code decodes to zero points instead of throwing.
        assertEquals(0, Money.ZERO.compareTo(LoyaltyPointsCodec.decode(null)));
        assertEquals(DocumentType.edtZamowienieZewnetrzne, DocumentTypeFactory.fromCode(49));
        // Code 6, the MW document type used above, has no mapping here and must raise DbException.
        assertThrows(DbException.class, () -> DocumentTypeFactory.fromCode(6));
        // The Money result is compared through toBigDecimal and compareTo, so its scale does not
        // affect the check.
        assertEquals(0, new BigDecimal("12").compareTo(PriceCalculator.computeCenaMag(Money.of(10), Money.of(10), Money.of(14), Money.of(10)).toBigDecimal()));
    }
}
