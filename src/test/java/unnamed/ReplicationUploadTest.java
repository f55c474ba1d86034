/*
 * Plays shop-to-central uploads through the replication server and then checks the central tables
 * directly. Each test builds its requests with req, list and dec. It runs them through send, or
 * through call on one kept-open connection when ids assigned by the server are needed between
 * requests. assertAllEmpty then expects no "! " reply except at listed indexes, and value reads
 * results, mostly as group_concat strings over the rows of SklepId 18011 or 18012. Setup wipes
 * every row with a SklepId from 18000 to 18999 before TestDb.factory is called with repl-sklep,
 * and teardown removes settings and goods the uploads leave behind.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.ReplicationServiceTest.assertHas;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Replikacja sklep → centrala: serwer w trybie Pcm72Konsola na galnolix_test (schemat repl.sql, dane
 * repl-sklep.sql: sklep-podcentrala 1801 i sklep 1802, wiersze 18000-18999); żądania jak skrypt PosStandIn (apostrofy
 * zamiast cudzysłowów), wiersze odczytane potem z bazy centrali.
 */
class ReplicationUploadTest {

    /**
     * Opens a session as shop 1801 with its serial; the uploads then land under SklepId 18011, the
     * shop most where clauses here filter on.
     */
    static final String START = "{'Function': 'startSession', 'Params': {'NrSklepu': 1801, 'NrSeryjny': 'SKL-18-01'}}";
    static final String CONFIG = "{'Function': 'readKonfiguracjaReplikacji', 'Params': {}}";
    static final String STOP = "{'Function': 'stopSession', 'Params': {}}";

    @TempDir
    File dir;

    DbConnection db;

    @BeforeEach
    void data() throws Exception {
        // The same base scripts as ReplicationServiceTest, with kasa where that test loads
        // repl-dane.
        db = TestDb.factory("getdate", "stock", "Konfig", "Uzytkownik", "repl", "kasa").getConnection();
        // Lists every table of the current schema that has a SklepId column, except Sklep itself.
        // Rows from 18000 to 18999 are deleted from each, so rows uploaded by an earlier test
        // cannot change the group_concat results checked here, while the Sklep rows stay.
        ResultCursor mirror = DbUtil.query(db, "select table_name as T from information_schema.columns where table_schema = database()"
                + " and column_name = 'SklepId' and table_name <> 'Sklep'", DbUtil.newParams(), null, false);
        while (mirror.next()) {
            // The table name comes from information_schema and is concatenated into the statement,
            // since a bind parameter cannot stand for a table name.
            DbUtil.execute(db, "delete from " + mirror.getRecord().getString("T") + " where SklepId between 18000 and 18999", "", false);
        }
        mirror.close();
        // Called only after the wipe, so the repl-sklep rows are not among those deleted; its
        // return value is not used.
        TestDb.factory("repl-sklep");
    }

    @AfterEach
    void settings() {
        // The tests never set these two Centrala settings themselves; they are removed after each
        // test so that neither carries into the next one.
        DbUtil.execute(db, "delete from Konfig where ParGrupa = 'Centrala' and ParNazwa in ('PowiazaniaKthWReplu', 'PowiazaniaTowWReplu')", "", false);
        // These code prefixes match the goods codes used in j4 and j6, such as 5901800000014 and
        // 2001800000023.
        DbUtil.execute(db, "delete from Towar where Kod like '590180%' or Kod like '200180%'", "", false); // towary sklepu nie trafią do flag innych sklepów
        // Closes the connection opened in data.
        db.close();
    }

    /**
     * Sends one request and returns its Return as JSON text, or "! " plus the message of a
     * RuntimeException. It is static and takes the connection as an argument, so j7 can interleave
     * requests with database reads on one open connection. Apostrophes become double quotes first,
     * so request text cannot hold a literal apostrophe.
     */
    static String call(RemoteConnection remote, String request) {
        try {
            return String.valueOf(RpcProtocol.toJson(remote.call((DataRecord) RpcProtocol.fromJson(new JSONObject(request.replace('\'', '"'))))));
        } catch (RuntimeException ex) {
            return "! " + ex.getMessage();
        }
    }

    /**
     * Starts a fresh server for the batch and returns one reply per request, in order. When a test
     * sends twice, as j5 and j6 do, each batch needs its own startSession.
     */
    List<String> send(int port, String... requests) throws Exception {
        List<String> replies = new ArrayList<>();
        try (ServerRunner server = ServerRunner.start(dir, port, "Pcm72Konsola", "")) {
            RemoteConnection remote = server.connect("RemoteDataSource");
            for (String request : requests) {
                replies.add(call(remote, request));
            }
            remote.close();
        }
        return replies;
    }

    /**
     * req("readSklepKasy", "'OstKasaId': 0") gives {'Function': 'readSklepKasy', 'Params':
     * {'OstKasaId': 0}}; an empty params string gives empty Params.
     */
    static String req(String function, String params) {
        return "{'Function': '" + function + "', 'Params': {" + params + "}}";
    }

    /**
     * Wraps records as a STRUCT-tagged list: list("{'A': 1}", "{'A': 2}") gives {'#list':
     * 'STRUCT', 'v': [{'A': 1}, {'A': 2}]}, and list() gives an empty v array.
     */
    static String list(String... records) {
        return "{'#list': 'STRUCT', 'v': [" + String.join(", ", records) + "]}";
    }

    /**
     * Decimals travel as a #dec object holding the text, e.g. dec("0.50") is {'#dec': '0.50'}; the
     * database then shows four decimal places, 0.5000.
     */
    static String dec(String v) {
        return "{'#dec': '" + v + "'}";
    }

    /**
     * Gives the first field of the single row as text; no row gives Java null. In SQL, concat
     * yields NULL when any argument is NULL, and group_concat skips such a row, so the queries
     * that expect nulls wrap them in coalesce(..., 'null').
     */
    String value(String sql) {
        DataRecord r = DbUtil.querySingle(db, sql, DbUtil.newParams(), null, false);
        return r == null ? null : String.valueOf(r.fields.values().iterator().next());
    }

    /**
     * Fails only on replies that start with "! ", the error form produced by call; any other reply
     * passes, whatever it holds. Indexes listed in except are skipped, e.g. assertAllEmpty(r, 3)
     * for an expected error at index 3.
     */
    static void assertAllEmpty(List<String> replies, int... except) {
        for (int i = 0; i < replies.size(); i++) {
            // n is a final copy of i so that the lambda can use it.
            final int n = i;
            if (java.util.Arrays.stream(except).noneMatch(e -> e == n)) {
                assertTrue(replies.get(i).equals("{}") || !replies.get(i).startsWith("!"), i + ": " + replies.get(i));
            }
        }
    }

    @Test
    void j4ShopMasterDataToTheCentral() throws Exception {
        // Goods fields shared by every uploaded item. The string ends with a comma and a space so
        // each item can append its own fields, and it sets unit szt and assortment Nabiał 18.
        String item = "'Skrot': 'Towar 18', 'CenaEw': " + dec("1.50") + ", 'CenaDet': " + dec("2.49") + ", 'Stawka': 5, 'CenaOtwarta': 0, 'Aktywny': 1, 'TypTowaru': 0, 'JMNazwa': 'szt', 'JMPrecyzja': 0, 'AsortNazwa': 'Nabiał 18',"
                + " 'KategoriaNazwa': null, 'PoziomCen': 0, 'PrefPLU': 0, 'Producent': null, 'KodCentralny': null, 'KodGlownyCentralny': null,"
                + " 'KodKrajuPochodzenia': 'PL', 'Powiazanie': " + list() + ", 'Notatki': " + list() + ", ";
        // Indexes: 2 and 3 are warehouses (3 is rejected), 4 and 5 the same user twice, then one
        // request per entity up to 29. 30 to 32 are the assortments, 33 to 38 the article, goods
        // and pending package links, 39 to 41 the loyalty accounts and their pending link, and 42
        // stopSession.
        List<String> r = send(61143, START, CONFIG,
                req("sendMagazynZeSklepu", "'MagId': 1, 'Numer': 1, 'Nazwa': 'Magazyn sklepu'"),
                req("sendMagazynZeSklepu", "'MagId': 2, 'Numer': 2, 'Nazwa': 'Zaplecze', 'SklepId': 9"),
                req("sendUzytkownikaZeSklepu", "'UzId': 3, 'Identyfikator': 'kasjer18', 'Nazwisko': 'Nowak', 'Aktywny': 1, 'Uprawnienie': "
                        + list("{'Rodzaj': 1, 'Jest': 1}", "{'Rodzaj': 5, 'Jest': 1}") + ", 'PowiazanieUz': " + list() + ", 'Zasob': " + list()),
                req("sendUzytkownikaZeSklepu", "'UzId': 3, 'Identyfikator': 'kasjer18', 'Nazwisko': 'Nowak-Kowal', 'Aktywny': 1, 'Uprawnienie': "
                        + list("{'Rodzaj': 1, 'Jest': 1}") + ", 'PowiazanieUz': " + list() + ", 'Zasob': " + list()),
                req("sendWaluteZeSklepu", "'WalId': 2, 'Kod': 'CZK', 'Nazwa': 'Korona', 'Kurs': " + dec("0.17") + ", 'Aktywny': 1, 'CentrWalId': 18001"),
                req("sendKaseZeSklepu", "'KasaId': 1, 'MagId': 1, 'Numer': 1, 'Nazwa': 'Kasa 1', 'Aktywny': 1"),
                req("sendRolaZeSklepu", "'RolaId': 1, 'Typ': 1, 'Nazwa': 'Kasjer', 'Aktywna': 1, 'RolaUprawnienie': "
                        + list("{'Rodzaj': 1, 'Jest': 1}", "{'Rodzaj': 2, 'Jest': 1}")),
                req("sendPanelZeSklepu", "'Panel': " + list("{'PanelId': 1, 'UzId': 3, 'Nazwa': 'Panel kasjera', 'Aktywny': 1, 'PanelParam': "
                        + list("{'ParNazwa': 'Kolumny', 'ParWartosc': '4'}", "{'ParNazwa': 'Wiersze', 'ParWartosc': '3'}") + "}")),
                req("sendBankiZeSklepu", "'Bank': " + list("{'BankId': 1, 'Nazwa': 'Bank Podkarpacki'}", "{'BankId': 2, 'Nazwa': 'Bank Rolny', 'CentrBankId': 18001}")),
                req("sendKontaBankoweZeSklepu", "'KontoBankowe': " + list("{'KBId': 1, 'BankId': 2, 'WalId': 1, 'Numer': '18 1800 0001', 'PowKBId': null, 'MagId': 1}")),
                req("sendOplataZeSklepu", "'OplataId': 1, 'Nazwa': 'Kaucja', 'Kwota': " + dec("0.50")),
                req("sendFormPlatnPos7ZeSklepu", "'FormaPlatnPos7': " + list("{'FormaId': 2, 'Nazwa': 'Karta', 'Typ': 1, 'Aktywny': 1, 'CentrFormaId': null,"
                        + " 'KasaFormaPlatn': " + list("{'KasaId': 1, 'Aktywny': 1}") + "}")),
                req("sendDefinicjaKoduZeSklepu", "'DKId': 1, 'Nazwa': 'Kod wagowy', 'CentrDKId': null, 'SkladnikDefinicjiKodu': "
                        + list("{'DKId': 1, 'Kolejnosc': 1, 'Dlugosc': 2}", "{'DKId': 1, 'Kolejnosc': 2, 'Dlugosc': 5}")),
                req("sendDefinicjaKoduZeSklepu", "'DKId': 1, 'Nazwa': 'Kod wagowy', 'CentrDKId': 17001, 'SkladnikDefinicjiKodu': "
                        + list("{'DKId': 1, 'Kolejnosc': 1, 'Dlugosc': 3}")),
                req("sendZgodaZeSklepu", "'ZgId': 1, 'Nazwa': 'Newsletter', 'Aktywna': 1, 'Wersja': 1, 'CentrZgId': null, 'TekstZgody': "
                        + list("{'ZgId': 1, 'Wersja': 1, 'Kolejnosc': 1, 'Tekst': 'Zgadzam się'}")),
                req("sendGrupaAkcyzowaZeSklepu", "'Grupy': " + list("{'GrAkcId': 1, 'Kod': 'PIWO'}", "{'GrAkcId': 2, 'Kod': 'WINO'}")),
                req("sendFrazySeSklepu", "'Frazy': " + list("{'FrazaId': 1, 'CentrFrazaId': null, 'Tekst': 'jogurt'}", "{'FrazaId': 2, 'CentrFrazaId': 17001, 'Tekst': 'mleko'}")),
                req("sendTrescEmailZeSklepu", "'TrescEmail': " + list("{'TEId': 1, 'UzId': 3, 'Nazwa': 'Potwierdzenie', 'TrescEmailTekst': "
                        + list("{'TEId': 1, 'Kolejnosc': 1, 'Znaczenie': 1, 'Tresc': 'Dzień dobry'}") + "}")),
                req("sendEmailZeSklepu", "'Email': " + list("{'EmId': 1, 'UzId': 3, 'TEDId': 1, 'TERId': null, 'TEWId': null, 'TEZIId': null, 'Host': 'poczta.sklep18.pl'}")),
                req("sendGrupaPromocjiZeSklepu", "'GrupaId': 1, 'Typ': 1, 'Nazwa': 'Nabiał w promocji', 'CentrGrupaId': null"),
                req("sendNowaRegulaRabatowaZeSklepu", "'RegulaId': 1, 'Nazwa': 'Drugi jogurt gratis', 'Typ': 1, 'Aktywny': 1, 'PPGrupaId': 1, 'RegulaTowar': "
                        + list("{'TowId': 1, 'Znaczenie': 0, 'Ilosc': " + dec("2") + "}") + ", 'RegulaParam': " + list("{'Znaczenie': 1, 'Param1': 2}")),
                req("sendSkladnikiWzorcaZeSklepu", "'SkladnikiWzorca': " + list("{'SkWzId': 1, 'CentrSkWzId': null, 'TowIdWzorca': 7, 'Nazwa': 'Dodatki', 'TowarSkladnika': "
                        + list("{'TowId': 8, 'Kolejnosc': 1}", "{'TowId': 9, 'Kolejnosc': 2}") + "}")),
                req("sendZamiennikZeSklepu", "'ZmId': 1, 'CentrZmId': null, 'TowZamiennik': " + list("{'ZmId': 1, 'TowId': 1}", "{'ZmId': 1, 'TowId': 2}")),
                req("sendKontrahentaZeSklepu", "'Kontrahenci': " + list("{'KontrId': 1, 'CentrKontrId': null, 'Nazwa': 'Piekarnia Nowa', 'Nip': '813-100-00-01',"
                        + " 'KodKarty': '', 'Dostawca': 1, 'Producent': 0, 'Aktywny': 1, 'Osoba': 0, 'KontrDostawca': " + list("{'KontrId': 1, 'TowId': 1}") + "}",
                        "{'KontrId': 2, 'CentrKontrId': 18021, 'Nazwa': 'Anna Nowak', 'Nip': '', 'KodKarty': 'K18021', 'Dostawca': 0, 'Producent': 0, 'Aktywny': 1, 'Osoba': 1}")),
                req("sendHistoriaKontrahentaZeSklepu", "'HistoriaKontrahenta': " + list("{'HKId': 1, 'KontrId': 1, 'Nazwa': 'Piekarnia Stara'}",
                        "{'HKId': 2, 'KontrId': 1, 'Nazwa': 'Piekarnia Nowa'}")),
                req("sendNrRejZeSklepu", "'NrRej': " + list("{'KontrId': 2, 'NrRej': " + list("{'KontrId': 2, 'NrFormat': 'RZ 1801A'}", "{'KontrId': 2, 'NrFormat': 'RZ 1802B'}") + "}")),
                req("sendKontoLojZeSklepu", "'KontaLoj': " + list("{'KontoId': 1, 'KontrId': 2, 'CentrKontoId': null, 'Aktywne': 1, 'Stan': " + dec("15")
                        + ", 'KartaLoj': " + list("{'KartaId': 1, 'KontoId': 1, 'KodKarty': 'K18021'}") + "}")),
                req("sendDostawceZeSklepu", "'Dostawcy': " + list("{'KontrId': 1, 'KontrDostawca': " + list("{'KontrId': 1, 'TowId': 2}", "{'KontrId': 1, 'TowId': 3}") + "}")),
                req("sendAsortymentZeSklepu", "'AsId': 5, 'Nazwa': 'Nabiał 18', 'RodzicAsNazwa': 'Spożywcze 18'"),
                req("sendAsortymentZeSklepu", "'AsId': 4, 'Nazwa': 'Spożywcze 18', 'RodzicAsNazwa': ''"),
                req("finishAsortymentyZeSklepu", ""),
                req("sendArtykulZeSklepu", "'ArtId': 1, 'Nazwa': 'Jogurty', 'GlownyTowId': 1"),
                req("sendTowarZeSklepuPelneDane", "'JakZarzadzacAsortymentami': 1, 'Towary': " + list(
                        "{'TowId': 1, 'CentrTowId': 18001, 'Kod': '5901800000014', 'Nazwa': 'Jogurt naturalny', 'CKU': '18001', 'ArtId': 1, " + item
                                + "'KodDod': " + list("{'TowId': 1, 'Kolejnosc': 1, 'Kod': '2001800000016'}") + ", 'Istw': " + list("{'TowId': 1, 'MagId': 1, 'StanMag': " + dec("12") + "}")
                                + ", 'TowOpak': " + list("{'TowId': 1, 'Znaczenie': 1, 'Kolejnosc': 1, 'OpakId': 3, 'Przelicznik': " + dec("12") + "}") + "}",
                        "{'TowId': 2, 'CentrTowId': null, 'Kod': '5901800000021', 'Nazwa': 'Kefir 400g', 'CKU': '', 'ArtId': null, " + item
                                + "'KodDod': " + list() + ", 'Istw': " + list() + "}")),
                req("sendTowarZeSklepuTylkoIstw", "'Towary': " + list("{'TowId': 1, 'MagId': 1, 'StanMag': " + dec("9") + "}", "{'TowId': 2, 'MagId': 1, 'StanMag': " + dec("4") + "}")),
                req("sendTowarZeSklepuTylkoCeny", "'Towary': " + list("{'TowId': 2, 'CenaEw': " + dec("2.15") + ", 'CenaDet': " + dec("3.39") + ", 'CenaHurt': " + dec("3")
                        + ", 'CenaNoc': " + dec("3.39") + ", 'CenaDod': " + dec("3.39") + ", 'CenaOtwarta': 0, 'Stawka': 5}")),
                req("sendTowarZeSklepuPelneDane", "'JakZarzadzacAsortymentami': 1, 'Towary': " + list("{'TowId': 3, 'CentrTowId': null, 'Kod': '5901800000038',"
                        + " 'Nazwa': 'Zgrzewka jogurtów', 'CKU': '', 'ArtId': null, " + item + "'KodDod': " + list() + ", 'Istw': " + list() + "}")),
                req("sendZaleglePowiazaniaOpakowanZeSklepu", ""),
                req("sendKontoLojZeSklepu", "'KontaLoj': " + list("{'KontoId': 2, 'KontrId': 2, 'Aktywne': 1, 'KartaLoj': " + list() + ", 'PowKontLoj': "
                        + list("{'NoweKontoId': 2, 'StareKontoId': 3, 'RodzajPow': 1}") + "}")),
                req("sendKontoLojZeSklepu", "'KontaLoj': " + list("{'KontoId': 3, 'KontrId': 2, 'Aktywne': 0, 'KartaLoj': " + list() + "}")),
                req("sendZapiszZaleglePowKontLoj", ""),
                STOP);
        // The warehouse record with SklepId 9 is rejected with this message, while the session
        // carries on, as the other replies show.
        assertEquals("! Brak sklepu dla sklepowego SklepId=9, Konsola=SKL-18-01", r.get(3));
        assertAllEmpty(r, 3);
        // Filter for the uploading shop 1801, stored centrally as SklepId 18011.
        String shop = " where SklepId = 18011";
        // Only warehouse 1 is stored; the rejected warehouse leaves no row.
        assertEquals("1 Magazyn sklepu", value("select group_concat(SklepMagId, ' ', Nazwa) from SklepMagazyn" + shop));
        // The second upload of user 3 replaced both the name and the rights: only the Rodzaj 1 of
        // the last request remains, not the 1 and 5 from the first.
        assertEquals("Nowak-Kowal 1", value("select concat(Nazwisko, ' ', (select group_concat(Rodzaj) from SklepUprawnienie" + shop + ")) from SklepUzytkownik" + shop));
        // Shop currency 2 is tied to the central currency given as CentrWalId 18001.
        assertEquals("2 18001", value("select concat(SklepWalId, ' ', WalId) from SklepWaluta" + shop));
        assertEquals("1 1", value("select concat(SklepKasaId, ' ', SklepMagId) from SklepKasa" + shop));
        assertEquals("1,2", value("select group_concat(Rodzaj order by Rodzaj) from SklepRolaUprawnienie" + shop));
        assertEquals("Kolumny,Wiersze", value("select group_concat(ParNazwa order by ParNazwa) from SklepPanelParam" + shop));
        // A bank sent without CentrBankId gets a null central BankId; the bank sent with 18001
        // keeps it.
        assertEquals("1:null,2:18001", value("select group_concat(SklepBankId, ':', coalesce(BankId, 'null') order by SklepBankId) from SklepBank" + shop));
        // The bank account refers to shop bank 2 and shop warehouse 1 by their shop-side ids.
        assertEquals("1 2 1", value("select concat(SklepKBId, ' ', SklepBankId, ' ', SklepMagId) from SklepKontoBankowe" + shop));
        assertEquals("Kaucja 0.5000", value("select concat(Nazwa, ' ', Kwota) from SklepOplata" + shop));
        assertEquals("2 1", value("select concat(SklepFormaId, ' ', (select SklepKasaId from SklepKasaFormaPlatn" + shop + ")) from SklepFormaPlatnPos7" + shop));
        // The second definition upload replaced the two components with its single one, 1:3. DKId
        // stays null although that request carried CentrDKId 17001.
        assertEquals("1 null 1:3", value("select concat(SklepDKId, ' ', coalesce(DKId, 'null'), ' ', (select group_concat(Kolejnosc, ':', Dlugosc) from SklepSkladnikDefinicjiKodu"
                + shop + ")) from SklepDefinicjaKodu" + shop));
        assertEquals("Newsletter Zgadzam się", value("select concat(Nazwa, ' ', (select Tekst from SklepTekstZgody" + shop + ")) from SklepZgoda" + shop));
        assertEquals("PIWO,WINO", value("select group_concat(Kod order by Kod) from SklepGrupaAkcyzowa" + shop));
        // Unlike the code definition, phrase 2 keeps its CentrFrazaId 17001.
        assertEquals("1:null,2:17001", value("select group_concat(SklepFrazaId, ':', coalesce(FrazaId, 'null') order by SklepFrazaId) from SklepFraza" + shop));
        assertEquals("Dzień dobry poczta.sklep18.pl", value("select concat(Tresc, ' ', (select Host from SklepEmail" + shop + ")) from SklepTrescEmailTekst" + shop));
        assertEquals("Nabiał w promocji", value("select Nazwa from SklepGrupaPromocji" + shop));
        // SklepRegulaParam stores the Param1 of 2 sent in the request, so Param1 - 1 prints 1. The
        // other two subqueries give shop good 1 and promotion group 1, which comes from PPGrupaId.
        assertEquals("Drugi jogurt gratis 1 1 1", value("select concat(Nazwa, ' ', (select SklepTowId from SklepRegulaTowar" + shop + "), ' ', (select Param1 - 1 from SklepRegulaParam"
                + shop + "), ' ', (select SklepGrupaId from SklepPowiazanieProm" + shop + ")) from SklepRegula" + shop));
        assertEquals("8,9", value("select group_concat(SklepTowId order by SklepTowId) from SklepTowarSkladnika" + shop));
        assertEquals("1,2", value("select group_concat(SklepTowId order by SklepTowId) from SklepTowZamiennik" + shop + " and SklepZmId = 1"));
        // Contractor 1 came without CentrKontrId, so the central created a new Kontrahent. Its id
        // is looked up by the uploaded Nip and expected in SklepKontr, while contractor 2 keeps
        // 18021.
        String created = value("select KontrId from Kontrahent where Nip = '813-100-00-01'");
        assertEquals("1:" + created + ",2:18021", value("select group_concat(SklepKontrId, ':', KontrId order by SklepKontrId) from SklepKontr" + shop));
        assertEquals("Piekarnia Nowa 1", value("select concat(Nazwa, ' ', Dostawca) from Kontrahent where KontrId = " + created));
        // Both history records are kept, the old name and the current one.
        assertEquals("Piekarnia Nowa,Piekarnia Stara", value("select group_concat(Nazwa order by Nazwa) from SklepHistoriaKontrahenta" + shop));
        // The registration numbers land in the central NrRej under contractor 18021, the central
        // id of shop contractor 2.
        assertEquals("RZ 1801A,RZ 1802B", value("select group_concat(NrFormat order by NrFormat) from NrRej where KontrId = 18021"));
        // The loyalty account of shop contractor 2 is written to the central KontoLoj under 18021,
        // with its card and a balance of 15.
        assertEquals("K18021 15.0000", value("select concat(K.KodKarty, ' ', L.Stan) from KontoLoj L join KartaLoj K on K.KontoId = L.KontoId where L.KontrId = 18021"));
        // The not-null filter picks the row that maps shop account 1 to the central account just
        // found for 18021.
        assertEquals("1 " + value("select KontoId from KontoLoj where KontrId = 18021"), value("select concat(SklepKontoId, ' ', KontoId) from SklepKontoLoj" + shop + " and KontoId is not null"));
        // Only the supplier goods of the later sendDostawceZeSklepu request, 2 and 3, are
        // expected; the pair for good 1 sent with the contractor is not.
        assertEquals("2,3", value("select group_concat(SklepTowId order by SklepTowId) from SklepDost" + shop));
        // The child assortment was sent before its parent existed. After
        // finishAsortymentyZeSklepu, the Zasob row with Tabela 1052 for Nabiał 18 holds the AsId
        // of Spożywcze 18 as its Sciezka.
        assertEquals(value("select AsId from Asort where Nazwa = 'Spożywcze 18'"),
                value("select Sciezka from Zasob where Tabela = 1052 and Id = (select AsId from Asort where Nazwa = 'Nabiał 18')"));
        assertEquals("Jogurty 1", value("select concat(Nazwa, ' ', GlownyTowId) from SklepArtykul" + shop));
        // Trace per shop good. Good 1 maps to 18001 with CenaDet 2.49 from the item fields, and
        // stock 9 from the later TylkoIstw request replaces the 12 sent first. Good 2 maps to a
        // newly created Towar with price 3.39 from TylkoCeny and stock 4. Good 3 has no SklepIstw
        // row, so the left join gives null.
        assertEquals("1:18001:2.4900:9.0000,2:" + value("select TowId from Towar where Kod = '5901800000021'") + ":3.3900:4.0000,3:"
                + value("select TowId from Towar where Kod = '5901800000038'") + ":2.4900:null",
                value("select group_concat(T.SklepTowId, ':', T.TowId, ':', T.CenaDet, ':', coalesce(I.StanMag, 'null') order by T.SklepTowId) from SklepTowar T"
                        + " left join SklepIstw I on I.SklepId = T.SklepId and I.SklepTowId = T.SklepTowId where T.SklepId = 18011"));
        // The new central good for Kefir carries the assortment named by AsortNazwa, Nabiał 18.
        assertEquals("Kefir 400g Nabiał 18", value("select concat(T.Nazwa, ' ', A.Nazwa) from Towar T join Asort A on A.AsId = T.AsId where T.Kod = '5901800000021'"));
        // The codes of good 1 sorted by Kolejnosc: the extra code from KodDod comes before the
        // main Kod.
        assertEquals("2001800000016,5901800000014", value("select group_concat(Kod order by Kolejnosc) from SklepTowKod" + shop + " and SklepTowId = 1"));
        // Good 1's package points at shop good 3, which only arrives at index 37; the link is
        // expected once sendZaleglePowiazaniaOpakowanZeSklepu has run at index 38.
        assertEquals("1 3 12.0000", value("select concat(SklepTowId, ' ', SklepOpakId, ' ', Przelicznik) from SklepTowOpak" + shop));
        // Account 2 links to old account 3, which is uploaded after it; the pair appears after
        // sendZapiszZaleglePowKontLoj.
        assertEquals("2 3", value("select concat(SklepNoweKontoId, ' ', SklepStareKontoId) from SklepPowKontLoj" + shop));
    }

    @Test
    void j5ShopDocumentsToTheCentral() throws Exception {
        // The date used by the DzienRozl requests and by every record nested in them.
        String day = "'Dzien': {'#date': '2026-12-01 00:00:00'}";
        // PrtMag fields, sent identically in the Poczatek and Koniec requests of the large batch
        // upload.
        String batch = "'TowId': 2, 'PMId': 2, 'MagId': 1, 'KontrId': 2, 'Status': 1, 'NrPartii': 'P18-2', 'Dostarczono': " + dec("10") + ", 'Pozostalo': " + dec("9");
        // Indexes: 2 to 7 are documents 11 and 12, each sent as header, items and end; 8 is
        // receipt 21; 9 to 12 are batch records; 13 to 15 the day close; 16
        // readLastSklepDzienRozl; 17 to 19 the currencies and their matching; 20 the document list
        // check; 21 the verified id.
        List<String> r = send(61145, START, CONFIG,
                req("sendDokumentZeSklepu", "'DokId': 11, 'TypDok': 5, 'NrDok': 'FV/18/11', 'Aktywny': 1, 'MagId': 1, 'UzId': 3, 'KontrId': 2, 'Opcja3': 0, 'Razem': " + dec("8.07")),
                req("sendPozDokZeSklepu", "'PozDokTab': " + list("{'DokId': 11, 'Kolejnosc': 1, 'TowId': 1, 'TypPoz': 0, 'IloscMinus': " + dec("2") + ", 'Wartosc': " + dec("5.18") + "}",
                        "{'DokId': 11, 'Kolejnosc': 2, 'TowId': 2, 'TypPoz': 0, 'IloscMinus': " + dec("1") + ", 'Wartosc': " + dec("2.89") + "}")),
                req("sendKoniecDokZeSklepu", "'DokId': 11, 'TypDok': 5, 'Opcja3': 0, 'Aktywny': 1"),
                req("sendDokumentZeSklepu", "'DokId': 12, 'TypDok': 24, 'NrDok': 'RK/18/12', 'Aktywny': 1, 'MagId': 1, 'UzId': 3, 'KontrId': 2, 'Opcja3': 0, 'Razem': " + dec("2.49")),
                req("sendPozDokZeSklepu", "'PozDokTab': " + list("{'DokId': 12, 'Kolejnosc': 1, 'TowId': 1, 'TypPoz': 0, 'IloscPlus': " + dec("1") + ", 'Wartosc': " + dec("2.49") + "}")),
                req("sendKoniecDokZeSklepu", "'DokId': 12, 'TypDok': 24, 'Opcja3': 0, 'Aktywny': 1"),
                req("sendParagonZeSklepu", "'ParId': 21, 'KasaId': 1, 'WalId': null, 'Aktywny': 1, 'Brutto': " + dec("5.48") + ", 'PozPar': "
                        + list("{'Kolejnosc': 1, 'TowId': 1, 'Ilosc': " + dec("1") + "}", "{'Kolejnosc': 2, 'TowId': 2, 'Ilosc': " + dec("1") + "}")
                        + ", 'PozParSzczeg': " + list() + ", 'ParPunkty': " + list("{'Typ': 1, 'Kwota': " + dec("5") + "}")),
                req("sendPrtMagZeSklepu", "'PrtMag': " + list("{'TowId': 1, 'PMId': 1, 'MagId': 1, 'KontrId': 2, 'Status': 1, 'NrPartii': 'P18-1', 'Pozostalo': " + dec("22")
                        + ", 'SzczegPrtMag': " + list("{'TowId': 1, 'PMId': 1, 'TypDanych': 1, 'Tekst': 'Mleczarnia'}") + ", 'RozPrtMag': "
                        + list("{'TowId': 1, 'PMId': 1, 'Znaczenie': 1, 'DokId': 11, 'Kolejnosc': 1, 'IloscPrt': " + dec("2") + "}") + "}")),
                req("sendPrtMagDuzaZeSklepuPoczatek", "'PrtMag': {" + batch + "}"),
                req("sendPrtMagDuzaZeSklepuRozliczenia", "'RozPrtMag': " + list("{'TowId': 2, 'PMId': 2, 'Znaczenie': 1, 'DokId': 11, 'Kolejnosc': 2, 'IloscPrt': " + dec("1") + "}")),
                req("sendPrtMagDuzaZeSklepuKoniec", "'PrtMag': {" + batch + "}"),
                req("sendDzienRozlZeSklepuPoczatek", day + ", 'Status': 1, 'UsunWszystkieStanPrtMag': true, 'DzienRozlParam': " + list("{" + day + ", 'Znaczenie': 1, 'Wartosc': 'Z'}")),
                req("sendDzienRozlZeSklepuStanPrtMag", "'StanPrtMag': " + list("{" + day + ", 'TowId': 1, 'PMId': 1, 'StanPrt': " + dec("22") + "}",
                        "{" + day + ", 'TowId': 2, 'PMId': 2, 'StanPrt': " + dec("9") + "}")),
                req("sendDzienRozlZeSklepuKoniec", day + ", 'Status': 1"),
                req("readLastSklepDzienRozl", "'NrSeryjny': 'SKL-18-01'"),
                req("sendWaluteZeSklepu", "'WalId': 1, 'Kod': 'PLN', 'Nazwa': 'Złoty', 'CentrWalId': null"),
                req("sendWaluteZeSklepu", "'WalId': 2, 'Kod': 'CZK', 'Nazwa': 'Korona', 'CentrWalId': null"),
                req("sendUzgodnijWalutyZeSklepu", ""),
                req("wyslijISprawdzListeDok", "'DokInfo': " + list("{'DokId': 11, 'TypDok': 5, 'PozDokIlosc': 2, 'RozbicieDokIlosc': 0, 'RozbicieDokNetto': null}",
                        "{'DokId': 12, 'TypDok': 24, 'PozDokIlosc': 2, 'RozbicieDokIlosc': 0, 'RozbicieDokNetto': null}",
                        "{'DokId': 13, 'TypDok': 5, 'PozDokIlosc': 1, 'RozbicieDokIlosc': 0, 'RozbicieDokNetto': null}")),
                req("zapiszOstZweryfikowanyDokId", "'OstDokId': 12"),
                STOP);
        assertAllEmpty(r);
        // readLastSklepDzienRozl returns the day just closed, with a fractional second.
        assertEquals("{'LastDzienRozl':{'#date':'2026-12-01 00:00:00.0'}}".replace('\'', '"'), r.get(16));
        // Both currencies were sent without CentrWalId; sendUzgodnijWalutyZeSklepu reports 2
        // matched, and SklepWaluta is checked below.
        assertEquals("{'IlUzgodniona':2}".replace('\'', '"'), r.get(19));
        // Document 11 was declared with 2 items and has 2, so it is left out. Document 12 was
        // declared with 2 but holds 1, and comes back with 1. Document 13 was never sent and also
        // comes back.
        assertHas(r.get(20), "'DokId':12,'PozDokIlosc':1", "'DokId':13,'PozDokIlosc':1");
        assertFalse(r.get(20).contains("\"DokId\":11"), r.get(20));
        String shop = " where SklepId = 18011";
        // Type 5 document 11 stays without a central DokId and has 2 items, while type 24 document
        // 12 got a central copy and has 1 item.
        assertEquals("11:null:2,12:copy:1", value("select group_concat(SklepDokId, ':', if(DokId is null, 'null', 'copy'), ':', (select count(*) from SklepPozDok P"
                + " where P.SklepId = D.SklepId and P.SklepDokId = D.SklepDokId) order by SklepDokId) from SklepDok D" + shop));
        // The central copy of document 12 uses central ids: shop warehouse 1 becomes 18002 and
        // shop good 1 becomes 18001.
        assertEquals("24 RK/18/12 18002 18001 1.0000", value("select concat(D.TypDok, ' ', D.NrDok, ' ', D.MagId, ' ', P.TowId, ' ', P.IloscPlus) from Dok D join PozDok P"
                + " on P.DokId = D.DokId where D.DokId = (select DokId from SklepDok" + shop + " and SklepDokId = 12)"));
        // Receipt 21 with its two items and 5 loyalty points.
        assertEquals("21 2 5.0000", value("select concat(SklepParId, ' ', (select count(*) from SklepPozPar" + shop + "), ' ', (select Kwota from SklepParPunkty" + shop
                + ")) from SklepParagon" + shop));
        // Both batches, the small one and the large one sent in three steps, end up with shop
        // contractor 2.
        assertEquals("1:P18-1:2,2:P18-2:2", value("select group_concat(SklepTowId, ':', NrPartii, ':', SklepKontrId order by SklepTowId) from SklepPrtMag" + shop));
        assertEquals("1:11:1,2:11:2", value("select group_concat(SklepTowId, ':', SklepDokId, ':', Kolejnosc order by SklepTowId) from SklepRozPrtMag" + shop));
        assertEquals("Mleczarnia", value("select Tekst from SklepSzczegPrtMag" + shop));
        // Status 1, parameter Z and the two batch states 22 and 9, sorted by shop good.
        assertEquals("1 Z 22.0000,9.0000", value("select concat(Status, ' ', (select Wartosc from SklepDzienRozlParam" + shop + "), ' ',"
                + " (select group_concat(StanPrt order by SklepTowId) from SklepStanPrtMag" + shop + ")) from SklepDzienRozl" + shop));
        // PLN matches the lowest central WalId with code PLN, and CZK matches 18001.
        assertEquals("CZK:18001,PLN:" + value("select min(WalId) from Waluta where Kod = 'PLN'"),
                value("select group_concat(Kod, ':', WalId order by Kod) from SklepWaluta" + shop));
        // zapiszOstZweryfikowanyDokId stores 12 in Konfig under a name built from SklepId 18011.
        assertEquals("12", value("select ParWartosc from Konfig where ParGrupa = 'JPcmRepl_WeryfikacjaDok' and ParNazwa = 'Sklep_18011_OstDokId'"));

        // paragon z bonem: bon zapisany pod paragonem sklepu i swoją kolejnością
        assertAllEmpty(send(61145, START, req("sendParagonZeSklepu", "'ParId': 22, 'KasaId': 1, 'WalId': null, 'Aktywny': 1, 'Brutto': " + dec("2.49")
                + ", 'PozPar': " + list("{'Kolejnosc': 1, 'TowId': 1, 'Ilosc': " + dec("1") + "}") + ", 'PozParSzczeg': " + list() + ", 'ParPunkty': " + list()
                + ", 'ParBon': " + list("{'Kolejnosc': 1, 'Typ': 1, 'Numer': 'BON-18-1', 'Kwota': " + dec("2.49") + "}")), STOP));
        // The second session runs on the same port after the first server has closed.
        assertEquals("22 1 BON-18-1", value("select concat(SklepParId, ' ', Kolejnosc, ' ', Numer) from SklepParBon" + shop));
    }

    @Test
    void j6ShopMirrorUploadAndReadBack() throws Exception {
        // Prefix for records that name SklepId 5 on the shop side; the central resolves that id to
        // 18012 through sendSklepZeSklepu.
        String s5 = "'SklepId': 5, ";
        String day = "'Dzien': {'#date': '2026-12-04 00:00:00'}";
        // Indexes: 2 and 3 are an unknown shop 7 and its warehouse, and 4 is shop 5 with serial
        // SKL-18-02. Shop 5's master data, documents, batches, receipt, day close and contractor
        // extras follow up to 23, and 24 is stopSession.
        List<String> up = send(61147, START, CONFIG,
                req("sendSklepZeSklepu", "'SklepId': 7, 'NrSeryjny': 'SKL-18-99', 'NrSeryjnyCentraliMM': 'MM-18-01'"),
                req("sendSklepMagazynZeSklepu", "'SklepId': 7, 'SklepMagId': 1, 'Nazwa': 'Nieznany'"),
                req("sendSklepZeSklepu", "'SklepId': 5, 'NrSeryjny': 'SKL-18-02', 'NrSeryjnyCentraliMM': 'MM-18-01'"),
                req("sendSklepMagazynZeSklepu", s5 + "'SklepMagId': 1, 'Numer': 1, 'Nazwa': 'Magazyn Łańcut'"),
                req("sendSklepUzytkownikaZeSklepu", s5 + "'SklepUzId': 4, 'Identyfikator': 'kasjer1802', 'SklepUprawnienie': "
                        + list("{" + s5 + "'SklepUzId': 4, 'Rodzaj': 1, 'Jest': 1}") + ", 'SklepPowiazanieUz': " + list()),
                req("sendSklepWaluteZeSklepu", s5 + "'SklepWalId': 1, 'Kod': 'PLN', 'Nazwa': 'Złoty'"),
                req("sendSklepKaseZeSklepu", s5 + "'SklepKasaId': 1, 'SklepMagId': 1, 'Numer': 1, 'Nazwa': 'Kasa Łańcut'"),
                req("sendSklepArtykulZeSklepu", s5 + "'SklepArtId': 1, 'Nazwa': 'Pieczywo'"),
                req("sendSklepRolaZeSklepu", s5 + "'SklepRolaId': 1, 'Typ': 1, 'Nazwa': 'Kasjer', 'CentrRolaId': null, 'SklepRolaUprawnienie': "
                        + list("{" + s5 + "'SklepRolaId': 1, 'Rodzaj': 3, 'Jest': 1}")),
                req("sendSklepOplataZeSklepu", s5 + "'SklepOplataId': 1, 'Nazwa': 'Kaucja', 'Kwota': " + dec("0.50")),
                req("sendSklepTowarZeSklepuPelneDane", "'Towary': " + list(
                        "{" + s5 + "'SklepTowId': 1, 'SklepCentrTowId': 18001, 'Nazwa': 'Jogurt naturalny', 'CenaDet': " + dec("2.79") + ", 'Stawka': 5, 'CenaOtwarta': 0, 'CKU': '18001',"
                                + " 'JM': 'szt', 'Asortyment': 'Nabiał 18', 'SklepTowKod': " + list("{" + s5 + "'SklepTowId': 1, 'Kolejnosc': 0, 'Kod': '5901800000014'}")
                                + ", 'SklepNotatki': " + list() + ", 'SklepIstw': " + list("{" + s5 + "'SklepTowId': 1, 'SklepMagId': 1, 'StanMag': " + dec("7") + "}") + "}",
                        "{" + s5 + "'SklepTowId': 2, 'SklepCentrTowId': null, 'Nazwa': 'Bułka kajzerka', 'CenaDet': " + dec("0.79") + ", 'Stawka': 5, 'CenaOtwarta': 0, 'CKU': '',"
                                + " 'JM': 'szt', 'Asortyment': 'Nabiał 18', 'SklepTowKod': " + list("{" + s5 + "'SklepTowId': 2, 'Kolejnosc': 0, 'Kod': '2001800000023'}")
                                + ", 'SklepNotatki': " + list() + ", 'SklepIstw': " + list() + "}")),
                req("sendSklepKontrahentaZeSklepu", "'Kontrahenci': " + list("{" + s5 + "'SklepKontrId': 1, 'SklepCentrKontrId': 18021, 'Nazwa': 'Anna Nowak', 'Nip': '',"
                        + " 'KodKarty': 'K18021', 'Dostawca': 0, 'Producent': 0, 'Staly': 3}", "{" + s5 + "'SklepKontrId': 2, 'Nazwa': 'Jan Łańcucki', 'Nip': '', 'KodKarty': '',"
                        + " 'Dostawca': 1, 'Producent': 0, 'Staly': 0}")),
                req("sendSklepDokumentZeSklepu", s5 + "'SklepDokId': 31, 'TypDok': 5, 'NrDok': 'FV/1802/31', 'Aktywny': 1, 'SklepMagId': 1, 'KontrId': 1, 'SklepRozbicieDok': "
                        + list("{" + s5 + "'SklepDokId': 31, 'Stawka': 5, 'Netto': " + dec("2.66") + "}")),
                req("sendSklepPozDokZeSklepu", "'SklepPozDokTab': " + list("{" + s5 + "'SklepDokId': 31, 'Kolejnosc': 1, 'SklepTowId': 1, 'IloscMinus': " + dec("1") + "}")),
                req("sendKoniecSklepDokZeSklepu", s5 + "'SklepDokId': 31, 'TypDok': 5, 'Aktywny': 1"),
                req("sendSklepPrtMagZeSklepu", "'SklepPrtMag': " + list("{" + s5 + "'SklepTowId': 1, 'PMId': 1, 'SklepMagId': 1, 'Status': 1, " + day.replace("Dzien", "Data")
                        + ", 'NrPartii': 'L18-1', 'SklepRozPrtMag': " + list("{" + s5 + "'SklepTowId': 1, 'PMId': 1, 'Znaczenie': 1, 'SklepDokId': 31, 'Kolejnosc': 1, " + day + "}")
                        + ", 'SklepSzczegPrtMag': " + list("{" + s5 + "'SklepTowId': 1, 'PMId': 1, 'TypDanych': 1, 'Tekst': 'Dostawca lokalny'}") + "}")),
                req("sendSklepParagonZeSklepu", s5 + "'SklepParId': 41, 'SklepKasaId': 1, 'Aktywny': 1, 'SklepPozPar': " + list("{" + s5 + "'SklepParId': 41, 'Kolejnosc': 1,"
                        + " 'SklepTowId': 2, 'Ilosc': " + dec("1") + "}") + ", 'SklepParPunkty': " + list() + ", 'SklepPozParSzczeg': " + list()),
                req("sendSklepDzienRozlZeSklepu", s5 + day + ", 'Status': 1, 'SklepDzienRozlParam': " + list("{" + s5 + day + ", 'Znaczenie': 1, 'Wartosc': 'Z'}")
                        + ", 'SklepStanPrtMag': " + list("{" + s5 + day + ", 'SklepTowId': 1, 'PMId': 1, 'StanPrt': " + dec("11") + "}")),
                req("sendSklepKontoLojZeSklepu", "'KontaLoj': " + list("{" + s5 + "'SklepKontoId': 1, 'SklepKontrId': 1, 'Aktywne': 1, 'SklepKartaLoj': "
                        + list("{" + s5 + "'SklepKartaId': 1, 'SklepKontoId': 1, 'KodKarty': 'K18021'}") + "}")),
                req("sendSklepNrRejZeSklepu", "'SklepNrRej': " + list("{" + s5 + "'SklepKontrId': 1, 'SklepNrRej': " + list("{" + s5 + "'SklepKontrId': 1, 'NrFormat': 'RLA 1802'}") + "}")),
                req("sendSklepGrupaAkcyzowaZeSklepu", "'Grupy': " + list("{" + s5 + "'SklepGrAkcId': 1, 'Kod': 'PIWO'}")),
                req("sendSklepDostawceZeSklepu", "'KontrDostawcy': " + list("{" + s5 + "'SklepKontrId': 2, 'SklepDost': " + list("{" + s5 + "'SklepTowId': 1, 'SklepKontrId': 2}",
                        "{" + s5 + "'SklepTowId': 2, 'SklepKontrId': 2}") + "}")),
                STOP);
        // sendSklepZeSklepu for the unknown serial SKL-18-99 still answers with an empty object,
        // but the warehouse for SklepId 7 is then rejected, so nothing ties SklepId 7 to a central
        // shop.
        assertEquals("{}", up.get(2));
        assertEquals("! Brak sklepu dla sklepowego SklepId=7, Konsola=SKL-18-01", up.get(3));
        // Serial SKL-18-02 with central serial MM-18-01 resolves to central shop 18012, which is
        // returned as CentrSklepId.
        assertHas(up.get(4), "'CentrSklepId':18012,'NrSeryjny':'SKL-18-02'");
        assertAllEmpty(up, 3);
        // The shop-side id 5 is expected as text in the KontrOpis of contractor 18012, under
        // Znaczenie 233.
        assertEquals("5", value("select Tekst from KontrOpis where KontrId = 18012 and Znaczenie = 233"));
        // Contractor 1 came with SklepCentrKontrId 18021 and keeps it. Contractor 2 came without
        // one and stays null, unlike in j4, where a new Kontrahent was created.
        assertEquals("1:18021,2:null", value("select group_concat(SklepKontrId, ':', coalesce(KontrId, 'null') order by SklepKontrId) from SklepKontr where SklepId = 18012"));
        // Outside 18011, card K18021 is expected under 18012 as shop account 1.
        assertEquals("18012 1", value("select concat(SklepId, ' ', SklepKontoId) from SklepKartaLoj where KodKarty = 'K18021' and SklepId between 18000 and 18999 and SklepId <> 18011"));
        // The second session runs as shop 1802 itself; its reads return what 1801 uploaded for
        // shop 5, since both resolve to 18012.
        List<String> r = send(61147, "{'Function': 'startSession', 'Params': {'NrSklepu': 1802, 'NrSeryjny': 'SKL-18-02'}}", CONFIG,
                req("readSklepMagazyny", "'OstMagId': 0"), req("readSklepUzytkownicy", "'OstUzId': 0"), req("readSklepWaluty", "'OstWalId': 0"),
                req("readSklepKasy", "'OstKasaId': 0"), req("readSklepArtykuly", "'OstArtId': 0"), req("readSklepRole", "'OstRolaId': 0"),
                req("readSklepTowary", "'OstTowId': 0"), req("readSklepKontrahentow", "'OstKontrId': 0"), req("readSklepKontoLoj", "'OstKontoId': 0"),
                req("readSklepDokId", "'OstSklepDokId': 0"), req("readSklepDokIdIlosc", "'OstSklepDokId': 0"), req("readSklepDok", "'SklepId': 18012, 'SklepDokId': 31"),
                req("readSklepPozDok", "'SklepId': 18012, 'SklepDokId': 31"), req("readSklepPrtMag", "'OstTowId': 0, 'OstPmId': 0"),
                req("readSklepRozPrtMag", "'OstTowId': 0, 'OstPmId': 0, 'OstZnaczenie': 0, 'OstDokId': 0, 'OstKolejnosc': 0"),
                req("readSklepSzczegPrtMag", "'OstTowId': 0, 'OstPmId': 0, 'OstTypDanych': 0"), req("readSklepStanPrtMag", day.replace("Dzien", "OdDnia") + ", 'OstTowId': 0, 'OstPmId': 0"),
                req("readSklepDzienRozl", "'OdDnia': {'#date': '2026-12-01 00:00:00'}"),
                req("readIloscRozPrtMag", "'OdDnia': {'#date': '2026-12-01 00:00:00'}, 'DoDnia': {'#date': '2026-12-31 00:00:00'}"),
                req("readSklepyCentrNaModemach", "'NrSeryjnyCentrNaModemach': 'MM-18-01'"), STOP);
        // expected[i] is a part of the reply at index i + 2, one per read in request order, with
        // the last for readSklepyCentrNaModemach.
        String[] expected = {"'SklepMagId':1,'Nazwa':'Magazyn Łańcut'", "'Identyfikator':'kasjer1802','SklepUprawnienie':{'v':[{'Rodzaj':1}]}", "'SklepWalId':1,'Kod':'PLN'",
            "'SklepKasaId':1,'Nazwa':'Kasa Łańcut'", "'SklepArtId':1,'Nazwa':'Pieczywo'", "'SklepRolaId':1,'SklepRolaUprawnienie':{'v':[{'Rodzaj':3}]}",
            "'SklepTowId':2,'Nazwa':'Bułka kajzerka'", "'SklepKontrId':1,'KontrId':18021", "'SklepKontoId':1,'KartaLoj':{'v':[{'KodKarty':'K18021'}]}",
            "'Dok':{'v':[{'SklepDokId':31}]}", "'Ilosc':1", "'NrDok':'FV/1802/31','NrSklepu':1802", "'SklepTowId':1,'CentrTowId':18001", "'NrPartii':'L18-1'",
            "'SklepDokId':31,'Kolejnosc':1", "'Tekst':'Dostawca lokalny'", "'StanPrt':{'#dec':'11.0000'}", "'DzienRozlParam':{'v':[{'Wartosc':'Z'}]}",
            "'IloscPrt':1", "'SklepIdWPodsieci':'5','MagId':1"};
        for (int i = 0; i < expected.length; i++) {
            assertHas(r.get(i + 2), expected[i]);
        }
        // Shop good 1 is tied to central good 18001, taken from SklepCentrTowId.
        assertHas(r.get(8), "'SklepTowId':1,'TowId':18001");
        // The closing quote in kasjer18" separates a user identified exactly as kasjer18 from
        // kasjer1802, which shares the prefix.
        assertTrue(r.get(3).contains("kasjer1802") && !r.get(3).contains("kasjer18\""), r.get(3));
    }

    @Test
    void j7LongResourcesFromTheShop() throws Exception {
        // Fields shared by both resource records; neither carries a central id yet, as
        // CentrZasobId is null.
        String common = "'Opcje': '', 'Sciezka': '', 'Aktywny': 1, 'Skrot1': '1', 'Skrot2': '', 'Skrot3': '', 'Skrot4': '', 'Wersja': '1', 'CentrZasobId': null";
        // One server and one connection serve the first part, through call. The central ZasobId of
        // each resource is only known after sendDlugiZasobZeSklepu, and it must go into the
        // following requests.
        try (ServerRunner server = ServerRunner.start(dir, 61149, "Pcm72Konsola", "")) {
            RemoteConnection remote = server.connect("RemoteDataSource");
            call(remote, START);
            // The reply maps each SklepZasobId to its new central id; for resource 3, DoslijDane
            // is true.
            String links = call(remote, req("sendDlugiZasobZeSklepu", "'DlugiZasob': " + list(
                    "{'ZasobId': 3, 'Zastosowanie': 'ZDZ_PCM_TOW_ZDJECIE', 'Nazwa': 'jogurt.png', 'GUID': 'guid-18-3', 'TypDanych': 'PNG', " + common + "}",
                    "{'ZasobId': 4, 'Zastosowanie': 'ZDZ_PCM_TOW_PARAM_DOD', 'Nazwa': 'opis jogurtu', 'GUID': 'guid-18-4', 'TypDanych': 'TXT', " + common + "}")));
            // The assigned central ids are read from SklepDlugiZasob while the session stays open.
            String bin = value("select ZasobId from SklepDlugiZasob where SklepId = 18011 and SklepZasobId = 3");
            String txt = value("select ZasobId from SklepDlugiZasob where SklepId = 18011 and SklepZasobId = 4");
            assertHas(links, "'SklepZasobId':3,'CentrZasobId':" + bin + ",'DoslijDane':true", "'SklepZasobId':4,'CentrZasobId':" + txt);
            // Each upload is Start, then numbered portions, then Koniec; all eight replies must be
            // empty objects.
            String[] replies = {
                call(remote, req("sendDlugiZasobBinZeSklepuStart", "'CentrZasobId': " + bin)),
                call(remote, req("sendDlugiZasobBinZeSklepu", "'CentrZasobId': " + bin + ", 'DlugiZasobBin': {'ZasobId': 3, 'Porcja': 1, 'Dane': 'iVBORw0KGgo='}")),
                call(remote, req("sendDlugiZasobBinZeSklepu", "'CentrZasobId': " + bin + ", 'DlugiZasobBin': {'ZasobId': 3, 'Porcja': 2, 'Dane': 'AAAADUlIRFI='}")),
                call(remote, req("sendDlugiZasobBinZeSklepuKoniec", "'CentrZasobId': " + bin)),
                call(remote, req("sendDlugiZasobTxtZeSklepuStart", "'CentrZasobId': " + txt)),
                call(remote, req("sendDlugiZasobTxtZeSklepu", "'CentrZasobId': " + txt + ", 'DlugiZasobTxt': {'ZasobId': 4, 'Porcja': 1, 'Dane': 'Jogurt naturalny, '}")),
                call(remote, req("sendDlugiZasobTxtZeSklepu", "'CentrZasobId': " + txt + ", 'DlugiZasobTxt': {'ZasobId': 4, 'Porcja': 2, 'Dane': 'bez cukru.'}")),
                call(remote, req("sendDlugiZasobTxtZeSklepuKoniec", "'CentrZasobId': " + txt))};
            for (String reply : replies) {
                assertEquals("{}", reply);
            }
            // A MaxZasobId one below bin puts bin just above the cutoff; if bin were 18005,
            // MaxZasobId would be 18004. Both resources list two portions, and the binary one
            // keeps its SklepZasobId 3.
            assertHas(call(remote, req("readDlugiZasob", "'OstZmiana': {'#date': '2026-12-01 00:00:00'}, 'MaxZasobId': " + (Integer.parseInt(bin) - 1))),
                    "'ZasobId':" + bin + ",'IloscDanychBin':2,'SklepZasobId':3", "'ZasobId':" + txt + ",'IloscDanychTxt':2");
            // PorcjaOd 1 returns portion 2 with its Base64 data unchanged.
            assertHas(call(remote, req("readDlugiZasobDaneBin", "'CentrZasobId': " + bin + ", 'PorcjaOd': 1")), "'Porcja':2,'Dane':'AAAADUlIRFI='");
            // The two text portions come back joined: 'Jogurt naturalny, ' plus 'bez cukru.'.
            assertHas(call(remote, req("readDlugiZasobDaneTxt", "'CentrZasobId': " + txt + ", 'PorcjaOd': 0")), "'Dane':'Jogurt naturalny, bez cukru.'");
            call(remote, STOP);
            remote.close();
        }
        // The stored bytes of both portions in hex, expected to equal the Base64 data that was
        // sent, once decoded.
        assertEquals("1:89504E470D0A1A0A,2:0000000D49484452", value("select group_concat(Porcja, ':', hex(Dane) order by Porcja) from DlugiZasobBin where ZasobId = "
                + value("select ZasobId from SklepDlugiZasob where SklepId = 18011 and SklepZasobId = 3")));
        String bin = value("select ZasobId from SklepDlugiZasob where SklepId = 18011 and SklepZasobId = 3");
        List<String> r = send(61149, START, req("sendDlugiZasobBinZeSklepuStart", "'CentrZasobId': " + bin),
                req("sendDlugiZasobBinZeSklepu", "'CentrZasobId': " + bin + ", 'DlugiZasobBin': {'ZasobId': 3, 'Porcja': 1, 'Dane': 'R0lGODlh'}"),
                req("sendDlugiZasobBinZeSklepuKoniec", "'CentrZasobId': " + bin), STOP);
        assertAllEmpty(r);
        // Only portion 1 is left, so the new upload replaced both earlier portions rather than
        // adding to them.
        assertEquals("1:474946383961", value("select group_concat(Porcja, ':', hex(Dane)) from DlugiZasobBin where ZasobId = " + bin));

        // długi tekst dzielony w MySQL na kawałki: każdy pod swoją porcją
        String txt = value("select ZasobId from SklepDlugiZasob where SklepId = 18011 and SklepZasobId = 4");
        assertAllEmpty(send(61149, START, req("sendDlugiZasobTxtZeSklepuStart", "'CentrZasobId': " + txt),
                req("sendDlugiZasobTxtZeSklepu", "'CentrZasobId': " + txt + ", 'DlugiZasobTxt': {'ZasobId': 4, 'Porcja': 1, 'Dane': '" + "x".repeat(50000) + "'}"),
                req("sendDlugiZasobTxtZeSklepuKoniec", "'CentrZasobId': " + txt), STOP));
        // The 50000 characters come back over portions 1 to 3: 21843 + 21843 + 6314 = 50000.
        assertEquals("1:21843,2:21843,3:6314", value("select group_concat(Porcja, ':', length(Dane) order by Porcja) from DlugiZasobTxt where ZasobId = " + txt));
    }

    @Test
    void j10DataWarehouseFeedFromTheConsole() throws Exception {
        // Indexes 1 and 2 upload document types, 3 the data rows, 4 and 5 sales, and 6 is
        // stopSession. Request 5 resends type 18001 for DaneId 5; its 13 and 135.30 replace the 12
        // and 123.00 sent first, while 18002 keeps its values.
        List<String> r = send(61151, START,
                req("sendDwTypDokZKonsoli", "'DwTypDok': " + list("{'Id': 1, 'Kod': 'DW18-PA', 'Nazwa': 'Paragony'}", "{'Id': 2, 'Kod': 'DW18-FV', 'Nazwa': 'Faktury'}")),
                req("sendDwTypDokZKonsoli", "'DwTypDok': " + list("{'Id': 3, 'Kod': 'DW18-PA', 'Nazwa': 'Paragony raz jeszcze'}")),
                req("sendDwDataZKonsoli", "'DwData': " + list("{'Id': 5, 'Kod': 'DW18-2026-12-01', 'Data': {'#date': '2026-12-01 00:00:00'}}",
                        "{'Id': 6, 'Kod': 'DW18-2026-12-02', 'Data': {'#date': '2026-12-02 00:00:00'}}", "{'Id': 7, 'Kod': 'DW18-2026-12-01'}")),
                req("sendDwSprzedazZKonsoli", "'DwSprzedaz': " + list("{'DaneId': 5, 'TypDokId': 18001, 'Ilosc': " + dec("12") + ", 'Brutto': " + dec("123.00") + "}",
                        "{'DaneId': 5, 'TypDokId': 18002, 'Ilosc': " + dec("2") + ", 'Brutto': " + dec("61.50") + "}")),
                req("sendDwSprzedazZKonsoli", "'DwSprzedaz': " + list("{'DaneId': 5, 'TypDokId': 18001, 'Ilosc': " + dec("13") + ", 'Brutto': " + dec("135.30") + "}")),
                STOP);
        // No reply may be an error, including those for the repeated codes and for the second sale
        // of type 18001.
        assertAllEmpty(r);
        // The third type repeats code DW18-PA with another name and leaves the first name in
        // place, so only two rows exist.
        assertEquals("DW18-FV:Faktury,DW18-PA:Paragony", value("select group_concat(Kod, ':', Nazwa order by Kod) from DwTypDok where Kod like 'DW18-%'"));
        // Record 7 repeats the code of record 5 without a date and adds no row.
        assertEquals("DW18-2026-12-01:2026-12-01,DW18-2026-12-02:2026-12-02", value("select group_concat(Kod, ':', date(Data) order by Kod) from DwDane where Kod like 'DW18-%'"));
        // sprzedaż wskazuje wiersz DwDane centrali dla danych wysłanych ze sklepu pod Id 5
        assertEquals("18001:13.0000:135.3000,18002:2.0000:61.5000", value("select group_concat(TypDokId, ':', Ilosc, ':', Brutto order by TypDokId)"
                + " from DwPowiazanie P join DwDane D on (D.Id = P.DaneId) where D.Kod = 'DW18-2026-12-01'"));
    }

    @Test
    void entityRulesTheUploadsRestOn() {
        // The second serial counts: SKL-18-02 with MM-18-01 finds 18012, while with MM-18-99 it
        // finds nothing.
        assertEquals(Integer.valueOf(18012), Shop.findActiveBySerial(db, "SKL-18-02", "MM-18-01", false).getId());
        assertNull(Shop.findActiveBySerial(db, "SKL-18-02", "MM-18-99", false));
        // Contractor 18012 is made inactive; after that, the lookup with an empty second serial
        // also finds nothing.
        DbUtil.execute(db, "update Kontrahent set Aktywny = 0 where KontrId = 18012", "", false);
        assertNull(Shop.findActiveBySerial(db, "SKL-18-02", "", false));
        // A portion record built from JSON: Dane given as the Base64 text AQL/ comes out of
        // getRecord(true) as the bytes 1, 2, -1, the reverse of the RpcProtocol.toJson check in
        // ReplicationServiceTest.
        LongResourceChunk chunk = new LongResourceChunk((DataRecord) RpcProtocol.fromJson(new JSONObject("{\"Porcja\": 1, \"Dane\": \"AQL/\"}")));
        assertArrayEquals(new byte[] {1, 2, -1}, (byte[]) chunk.getRecord(true).getValue("Dane"));
    }
}
