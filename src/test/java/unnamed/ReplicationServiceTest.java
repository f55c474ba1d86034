/*
 * Drives the central replication server end to end. Each test lists apostrophe-quoted JSON
 * requests. send starts a server over the temp folder, plays the requests through one
 * RemoteDataSource connection and returns, in request order, each Return as JSON text or "! " plus
 * the error message, so index i answers request i. Tests then check replies with assertHas, a
 * recursive subset matcher over the reply JSON. They also read rows back through value, which uses
 * the fixture connection db that data opens and configures.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Replikacja centrali ze sklepami: serwer w trybie Pcm72Konsola na galnolix_test (schemat repl.sql, dane
 * repl-dane.sql: centrala ze sklepami 1701 i 1702, wiersze 17000-17999); sklep to klient zasobu RemoteDataSource
 * wysyłający żądania jak skrypt PosStandIn (apostrofy zamiast cudzysłowów).
 */
class ReplicationServiceTest {

    /**
     * Shop number 1701 is stored as SklepId 17011, as the last test asserts through Shop.find.
     */
    static final String START = "{'Function': 'startSession', 'Params': {'NrSklepu': 1701, 'NrSeryjny': 'SKL-17-01'}}";
    static final String CONFIG = "{'Function': 'readKonfiguracjaReplikacji', 'Params': {}}";
    /**
     * A Params fragment with a change cutoff earlier than every date these tests use; it is
     * spliced inside the braces of Params.
     */
    static final String SINCE = "'OstZmiana': {'#date': '2000-01-01 00:00:00'}";
    /**
     * The two fixture shop serials plus SKL-17-77, which no other request in these tests uses.
     */
    static final String SERIALS = "'SklepNrSeryjne': {'#list': 'STRING', 'v': ['SKL-17-01', 'SKL-17-02', 'SKL-17-77']}";

    @TempDir
    File dir;

    DbConnection db;

    @BeforeEach
    void data() throws Exception {
        // Builds the database from the named scripts and keeps one connection for the whole test.
        // The server started by send reads and writes the same data, so value sees its changes.
        db = TestDb.factory("getdate", "stock", "Konfig", "Uzytkownik", "repl", "repl-dane").getConnection();
        // Each exchange folder gets its own subfolder of the temp dir and a Konfig row under
        // PcmReplFTPParamSklepEx, with the folder name as ParNazwa and its path as ParWartosc. j8
        // then finds the exchanged files in these subfolders.
        for (String d : new String[] {"DirInEDI", "DirOutEDI", "DirInPliki", "DirOutPliki"}) {
            new File(dir, d).mkdir();
            DbUtil.execute(db, "replace into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('PcmReplFTPParamSklepEx', :n, :v)",
                    TableEntity.params("n", d, "v", new File(dir, d).getPath()), "", false);
        }
    }

    /** Odpowiedzi kolejnych żądań: wartość Return w JSON protokołu albo "! " i komunikat błędu serwera. */
    List<String> send(int port, String... requests) throws Exception {
        List<String> replies = new ArrayList<>();
        // A fresh server is started for each call and closed by try-with-resources after the loop.
        // No session outlives one send, so a test that sends twice must start a session again.
        try (ServerRunner server = ServerRunner.start(dir, port, "Pcm72Konsola", "")) {
            RemoteConnection remote = server.connect("RemoteDataSource");
            for (String request : requests) {
                try {
                    // Every apostrophe becomes a double quote, so request text cannot hold a
                    // literal apostrophe: {'A': 'x'} parses as {"A": "x"}. fromJson then turns the
                    // parsed object into the record that remote.call takes.
                    Object reply = remote.call((DataRecord) RpcProtocol.fromJson(new JSONObject(request.replace('\'', '"'))));
                    // String.valueOf prints a null Return as null, which is what j3 expects for a
                    // missing document.
                    replies.add(String.valueOf(RpcProtocol.toJson(reply)));
                } catch (RuntimeException ex) {
                    // The slot is filled even on failure, which keeps later indexes aligned; tests
                    // compare the message text exactly.
                    replies.add("! " + ex.getMessage());
                }
            }
            remote.close();
        }
        return replies;
    }

    /**
     * Gives the first field of the single row as text, so callers select one column. No row gives
     * Java null, and a null field gives the string null.
     */
    String value(String sql) {
        DataRecord r = DbUtil.querySingle(db, sql, DbUtil.newParams(), null, false);
        return r == null ? null : String.valueOf(r.fields.values().iterator().next());
    }

    /** Każda część (pary 'pole':wartość) pasuje do któregoś obiektu odpowiedzi; obiekty i listy porównywane jako podzbiory. */
    static void assertHas(String reply, String... parts) {
        // The reply is parsed according to its first character. An error line, or the text null,
        // stays a plain string and can only satisfy parts without a colon.
        Object json = reply.startsWith("{") ? new JSONObject(reply) : reply.startsWith("[") ? new JSONArray(reply) : reply;
        for (String part : parts) {
            // A part with a colon is wrapped in braces and requoted, e.g. 'TowId':17002 becomes
            // {"TowId":17002}, and all of its pairs must hold in one object somewhere in the
            // reply. A part without a colon, like ServerTime, is only a plain substring check.
            assertTrue(part.contains(":") ? found(json, new JSONObject("{" + part.replace('\'', '"') + "}")) : reply.contains(part),
                    part + " w " + reply);
        }
    }

    /**
     * Searches depth-first: the node itself, or any value under it reached through object values
     * and array elements, may match. Plain values have no children, which ends the recursion.
     */
    static boolean found(Object actual, JSONObject wanted) {
        List<Object> children = actual instanceof JSONObject o ? o.keySet().stream().map(o::get).toList()
                : actual instanceof JSONArray a ? IntStream.range(0, a.length()).mapToObj(a::get).toList()
                : List.of();
        return matches(wanted, actual) || children.stream().anyMatch(child -> found(child, wanted));
    }

    static boolean matches(Object wanted, Object actual) {
        if (wanted instanceof JSONObject w) {
            // Extra keys in actual are ignored, so a part may leave out a list's #list tag or any
            // field of a record.
            return actual instanceof JSONObject a && w.keySet().stream().allMatch(k -> a.has(k) && matches(w.get(k), a.get(k)));
        }
        if (wanted instanceof JSONArray w) {
            // Each wanted element must match some actual element, in any order, and one actual
            // element may serve several wanted ones. The isEmpty check stops an empty wanted array
            // from matching a non-empty one.
            return actual instanceof JSONArray a && w.isEmpty() == a.isEmpty() && IntStream.range(0, w.length())
                    .allMatch(i -> IntStream.range(0, a.length()).anyMatch(j -> matches(w.get(i), a.get(j))));
        }
        // Leaves are compared as text, so 'RodzicAsId':'17001' matches the number 17001 and JSON
        // null matches null.
        return String.valueOf(wanted).equals(String.valueOf(actual));
    }

    /**
     * One session walks the handshake, and replies are checked by index: 0 and 1 are the rejected
     * starts, 2 the accepted one, 3, 6 and 14 configuration reads, and 16 stopSession.
     */
    @Test
    void j1SessionAndHandshake() throws Exception {
        List<String> r = send(61105,
                "{'Function': 'startSession', 'Params': {'NrSklepu': 1799, 'NrSeryjny': 'SKL-17-99'}}",
                "{'Function': 'startSession', 'Params': {'NrSklepu': 1702, 'NrSeryjny': 'SKL-17-99'}}",
                "{'Function': 'startSession', 'Params': {'NrSklepu': 1701, 'NrSeryjny': 'SKL-17-01', 'ApplicationVersion': {'Major': 7, 'Minor': 2, 'Release': 47, 'Build': 1}}}",
                CONFIG,
                "{'Function': 'sendAndReadTime', 'Params': {'ClientTime': {'#date': '2026-12-01 10:00:00'}}}",
                "{'Function': 'sendTymczasowyCzasEksportu', 'Params': {'TymczasowyCzasEksportu': '2026-12-01 10:00:00'}}",
                CONFIG,
                "{'Function': 'readLastSklepDokId', 'Params': {'NrSeryjny': 'SKL-17-01'}}",
                "{'Function': 'readLastSklepTowId', 'Params': {'SklepId': 5}}",
                "{'Function': 'readLastSklepDzienRozl', 'Params': {'NrSeryjny': 'SKL-17-02'}}",
                "{'Function': 'czySaRekordySklepTowarLubSklepKontr', 'Params': {}}",
                "{'Function': 'sendExceptionTab', 'Params': {'ExceptionTab': {'#list': 'STRUCT', 'v': []}}}",
                "{'Function': 'sendMessage', 'Params': {'IsError': true, 'Message': 'Brak papieru'}}",
                "{'Function': 'sendCzasyReplikacji', 'Params': {'OstImport': {'#date': '2026-12-01 09:00:00'}, 'OstEksport': {'#date': '2026-12-01 09:30:00'},"
                        + " 'BylPelnyImport': true, 'DataBo': {'#date': '2026-01-02 00:00:00'}, 'KolejnyWDniuBo': 2, 'SklepPelnyImport': {'#list': 'STRING', 'v': ['SKL-17-02']}}}",
                CONFIG,
                "{'Function': 'sendNaZakonczenieEksportu', 'Params': {'CzyAktualizacjaMagSklepu': true, 'KoniecOkresuZamknietego': '2026-11-30 00:00:00'}}",
                "{'Function': 'stopSession', 'Params': {}}");
        // Rejected starts leave the connection usable: the third startSession on it still answers
        // with an empty object.
        assertEquals("! Brak sklepu o podanym numerze: 1799", r.get(0));
        assertEquals("! Nieprawidłowy numer seryjny sklepu, szukany numer: SKL-17-99", r.get(1));
        assertEquals("{}", r.get(2));
        // PolaTow is matched as a list holding one Konfig-shaped record, with the #list tag left
        // out of the part.
        assertHas(r.get(3), "'NrSeryjny':'SKL-17-01'", "'SklepId':17011", "'PlikiEdiEksport':true", "'IstniejeObslugaPartii':true",
                "'MaxSklepTowId':2", "'MaxSklepKontrId':2", "'PolaTow':{'v':[{'ParWartosc':'1','ParGrupa':'ReplTow','ParNazwa':'Tryb'}]}");
        assertFalse(r.get(3).contains("CzasPrzerwanejSesji"));
        assertHas(r.get(4), "ServerTime");
        // The second configuration read, made after sendTymczasowyCzasEksportu, carries that time
        // back with a fractional second. The third read, made after sendCzasyReplikacji, no longer
        // has it.
        assertHas(r.get(6), "'CzasPrzerwanejSesji':{'#date':'2026-12-01 10:00:00.0'}");
        assertEquals("{'LastDokId':0}".replace('\'', '"'), r.get(7));
        assertEquals("{'LastTowId':0}".replace('\'', '"'), r.get(8));
        assertEquals("{'LastDzienRozl':null}".replace('\'', '"'), r.get(9));
        assertEquals("{'SklepTowarKontrPuste':false}".replace('\'', '"'), r.get(10));
        assertEquals("{}", r.get(11));
        assertEquals("{}", r.get(12));
        assertEquals("{}", r.get(13));
        assertFalse(r.get(14).contains("CzasPrzerwanejSesji"));
        assertEquals("{}", r.get(15));
        assertEquals("{}", r.get(16));
        // concat_ws joins the six Sklep columns with spaces, so the values sent in
        // sendCzasyReplikacji and sendNaZakonczenieEksportu are checked in one string.
        assertEquals("2026-12-01 09:00:00 2026-12-01 09:30:00 0 2026-01-02 00:00:00 2 2026-11-30 00:00:00", value(
                "select concat_ws(' ', OstImport, OstEksport, PelnyImport, DataBO, KolejnyWDniuBO, OkrZamkniety) from Sklep where SklepId = 17011"));
        assertEquals("0", value("select PelnyImport from Sklep where SklepId = 17012"));
        assertEquals("8.0000", value("select StanMag from Istw where TowId = 17001 and MagId = 17002"));
        // The four ApplicationVersion fields of the accepted start, joined with dots, stored under
        // a Konfig name built from shop number 1701.
        assertEquals("7.2.47.1", value("select ParWartosc from Konfig where ParGrupa = 'Sesja' and ParNazwa = 'JPcmRepl_1701_Version'"));
        assertEquals("3", value("select count(*) from SklepFlagi where SklepId = 17011"));
    }

    /**
     * Every central-to-shop read runs once in one session. Each case holds the function name, the
     * Params body and a part its reply must contain.
     */
    @Test
    void j2CentralDataToTheShop() throws Exception {
        String[][] cases = {
            {"readAsortymenty", "", "'AsId':17002,'RodzicAsId':'17001'"},
            {"readJednMiary", "", "'Precyzja':3,'Nazwa':'kg','JMId':17002"},
            {"readStawkiVat", "", "'Nazwa':'A','Stawka':23"},
            {"readWaluty", "", "'Kod':'EUR'"},
            {"readKursWaluty", "'IleDni': 30", "'Kod':'EUR'"},
            {"readFormyPlatnPcm", "", "'FormaPlat':17002,'Nazwa':'Przelew'"},
            {"readFormyPlatnPos7", SINCE, "'ParGrupa':'PosPaymentForm'"},
            {"readParametry", SINCE, "'Wartosc':'3,2%','ParId':17001"},
            {"readKategorie", SINCE, "'KatParam':{'v':[{'KatId':17001,'ParId':17001}]}"},
            {"readKraje", "", "'Kod':'DE','KrajId':17002"},
            {"readFrazy", "'Zmiana': {'#date': '2000-01-01 00:00:00'}", "'Tekst':'chleb','FrazaId':17002"},
            {"readFormatyKodowWazonych", "", "'Prefiks':'22'"},
            {"readTekstyDokumentow", SINCE, "'ParWartosc':'Dziękujemy za zakupy'"},
            {"readTekstyReklamacji", "", "'ParWartosc':'Promocja tygodnia'"},
            {"readSzablonyMenu", "", "'ParWartosc':'Kawa;Herbata'"},
            {"readWzorceReceptur", "'CzyReceptury': true, 'CzyPrzesuniecia': false, 'CzyZbiorcze': false", "'IsSklepFlagi':17003,'WzId':17001"},
            {"readProfilePartii", "", "'ParWartosc':'Partie z datą ważności'"},
            {"readDefinicjaKodu", SINCE, "'Dlugosc':5,'DKId':17001,'Kolejnosc':2"},
            {"readBanki", SINCE + ", 'MaxBankId': 0", "'OstBankId':17002"},
            {"readKontaBankowe", SINCE + ", 'MaxKBId': 0", "'KbKodWaluty':'PLN'"},
            {"readOplata", SINCE + ", 'MaxOplataId': 0", "'Nazwa':'Kaucja'"},
            {"readGrupaAkcyzowa", SINCE + ", 'MaxGrAkcId': 0", "'Stawka':{'#dec':'15.0000'}"},
            {"readTypOs", SINCE + ", 'OstId': 0", "'FormZgod':{'v':[{'ZgId':17002,'TypOsId':17002}]}"},
            {"readZgoda", SINCE + ", 'OstId': 0", "'ZgId':17001,'Narzucac':1"},
            {"readStanZgody", SINCE + ", 'OstKontrId': 0, 'OstZgId': 0", "'KontrId':17021,'ZgId':17002,'Stan':0"},
            {"readPanele", SINCE + ", 'OstPanelId': 0", "'Nazwa':'Panel kasjera'"},
            {"readRole", SINCE + ", 'OstRolaId': 0, 'CzyRolaUzytkownika': true, 'CzyRolaKasjera': true", "'RolaId':17002,'Uprawnienie':2"},
            {"readUzytkownicy", SINCE + ", 'OstUzId': 0, 'ImportIkonPaskaNarz': 1", "'Identyfikator':'kierownik'"},
            {"readKthParam", SINCE + ", 'OstId': 0", "'Wartosc':'Małopolska'"},
            {"readKodyPKD", SINCE + ", 'OstKod': ''", "'OstKod':'4721Z'"},
            {"readRodzajeStrat", "'Zmiana': {'#date': '2000-01-01 00:00:00'}", "'ParWartosc':'Kości'"},
            {"readMarzownik", "'Zmiana': {'#date': '2000-01-01 00:00:00'}", "'MarzownikDet':{'v':[{'ParWartosc':'25'}]}"},
            {"readArtykuly", "", "'Nazwa':'Artykuły spożywcze'"},
            {"readTowaryPelneDane", SINCE + ", 'MaxTowId': 0", "'SklepTowId':{'v':[{'TowId':17002,'SklepTowId':2}]}"},
            {"readTowaryTylkoCeny", "'OstZmiana': {'#date': '2026-11-01 00:00:00'}, 'MaxTowId': 0", "'TowId':17002"},
            {"readKorektyTowarow", "", "'TowId':17002,'SklepTowId':2,'CKU':'17002'"},
            {"readZamienniki", SINCE + ", 'MaxZmId': 0", "'TowId':17003,'ZmId':17001"},
            {"readKontrahentow", SINCE + ", 'OstKontrId': 0, 'CzyDaneLogistyczne': true, 'CzyAdresy': true", "'KodKarty':'K17021'"},
            {"readKorektyKontrahentow", "", "'KontrId':17022,'SklepKontrId':2"},
            {"readKorektyOsobaKontrahentow", "", "'KontrId':17021,'SklepKontrId':1,'Osoba':1"},
            {"readNrRej", SINCE + ", 'OstKontrId': 0", "'NrFormat':'KR 1234A','KodKarty':'K17021'"},
            {"readKontoLoj", SINCE + ", 'OstKontoId': 0, 'StarePktLoj': false", "'KontoId':17002,'KartaId':17002"},
            {"readKolejnyHarmWpis", SINCE + ", 'LastHarmId': 0", "'Sklepy':{'v':[{'HarmId':17001,'Sciezka':'1701'}]}"},
            {"readHarmCeny", "'HarmId': 17001, 'OstTowId': 17001", "'TowId':17002,'HarmId':17001,'CenaDet':{'#dec':'4.9900'}"},
            {"readRegulyRabatowe", "", "'ParNazwa':'Prog1'"},
            {"readNoweRegulyRabatowe", SINCE, "'RegulaSklepAktywny':1"},
            {"readRegulyPunktowe", "", "'ParWartosc':'PKT10'"},
            {"odczytajTowaryStanyZMagazynuCentralnego", SINCE + ", 'MaxTowId': 0", "'TowId':17001,'StanMagMC':{'#dec':'90.0000'}"},
        };
        // START and CONFIG come first, so the reply to cases[i] sits at index i + 2.
        List<String> requests = new ArrayList<>(List.of(START, CONFIG));
        for (String[] c : cases) {
            requests.add("{'Function': '" + c[0] + "', 'Params': {" + c[1] + "}}");
        }
        List<String> replies = send(61107, requests.toArray(new String[0]));
        java.util.Map<String, String> r = new java.util.HashMap<>();
        for (int i = 0; i < cases.length; i++) {
            r.put(cases[i][0], replies.get(i + 2));
            assertHas(replies.get(i + 2), cases[i][2]);
        }
        // Goods 17001 to 17003 come in one batch marked as the last, with the Powiazanie link from
        // 17001 to 17003.
        assertHas(r.get("readTowaryPelneDane"), "'TowId':17001", "'TowId':17003", "'CzyOstatnia':true",
                "'Powiazanie':{'v':[{'TowId':17001,'PowTowId':17003}]}");
        // Each string below belongs to a fixture row that must not reach shop 1701.
        // readTowaryTylkoCeny used the later 2026-11-01 cutoff, and item 17001 is expected to be
        // absent from its reply.
        assertFalse(r.get("readTowaryTylkoCeny").contains("\"TowId\":17001"), r.get("readTowaryTylkoCeny"));
        assertFalse(r.get("readNoweRegulyRabatowe").contains("Rabat na nabiał"), r.get("readNoweRegulyRabatowe"));
        assertFalse(r.get("readUzytkownicy").contains("kasjer2"), r.get("readUzytkownicy"));
        assertFalse(r.get("readPanele").contains("Panel Tarnów"), r.get("readPanele"));
        assertFalse(r.get("readKontaBankowe").contains("EUR"), r.get("readKontaBankowe"));
        assertFalse(r.get("readKursWaluty").contains("\"WalId\":17001"), r.get("readKursWaluty"));
        assertFalse(r.get("readKolejnyHarmWpis").contains("Promocja zakończona"), r.get("readKolejnyHarmWpis"));
    }

    @Test
    void j3CentralDocumentsToTheShop() throws Exception {
        // This is set before send starts the server; the readDok reply at index 3 is still
        // expected to embed contractor 17021.
        DbUtil.execute(db, "update Konfig set ParWartosc = '1' where ParGrupa = 'Centrala' and ParNazwa = 'BlokadaReplikacjiKth'", "", false);
        // Indexes: 2 is readKontrakty, 3 and 4 are document 17001 and its items, 5 is the unknown
        // document 17999, and 6 to 10 are the remaining reads in order.
        List<String> r = send(61109, START, CONFIG,
                "{'Function': 'readKontrakty', 'Params': {" + SINCE + "}}",
                "{'Function': 'readDok', 'Params': {'DokId': 17001, 'CzytajKontrahenta': true}}",
                "{'Function': 'readPozDok', 'Params': {'DokId': 17001}}",
                "{'Function': 'readDok', 'Params': {'DokId': 17999, 'CzytajKontrahenta': false}}",
                "{'Function': 'readRozliczeniaCentralne', 'Params': {" + SINCE + "}}",
                "{'Function': 'readFakturyCentralneDoReplik', 'Params': {" + SINCE + "}}",
                "{'Function': 'readReklamacjeCentralne', 'Params': {" + SINCE + "}}",
                "{'Function': 'readParagonyZreplikowane', 'Params': {" + SINCE + "}}",
                "{'Function': 'readCentralneWyciagiBankowe', 'Params': {}}",
                "{'Function': 'stopSession', 'Params': {}}");
        assertHas(r.get(2), "'DokId':17001", "'IloscPoz':2", "'TypDok':134");
        assertFalse(r.get(2).contains("17003"), r.get(2));
        assertHas(r.get(3), "'KontrId':17021", "'DokDodKth':{'v':[{'KontrId':17021,'DokId':17001,'Znaczenie':10000}]}",
                "'Kontrahent':{'KontrId':17021}", "'Nazwa':'Jan Kowalski'", "'Tekst':'Dostawa do sklepu Kraków'", "'Netto':{'#dec':'95.2400'}");
        assertHas(r.get(4), "'TowId':17002,'DokId':17001");
        // A missing document gives a null Return, not an error.
        assertEquals("null", r.get(5));
        assertHas(r.get(6), "'NrFaktury':'FV/17/1'", "'ZaplaconoWCentrali':{'#dec':'20.0000'}");
        assertHas(r.get(7), "'FakturaWCentrali':'FV/17/1'", "'SklepDokId':1");
        assertHas(r.get(8), "'Realizacja':'Wymiana towaru'", "'Decyzja':'Uznana'", "'Historia1':'Przyjęta 20.11'");
        assertHas(r.get(9), "'Tekst':'Paragon zwrócony w Krakowie','SklepId':17012");
        assertFalse(r.get(9).contains("PA/T/2"), r.get(9));
        assertHas(r.get(10), "'DokIdWyciaguBank':17012,'SklepDokId':1");
    }

    @Test
    void j7LongResourcesToTheShop() throws Exception {
        // DaneBin with PorcjaOd n returns portion n + 1. For resource 17001, which has
        // IloscDanychBin 2, PorcjaOd 0 and 1 give portions 1 and 2, and PorcjaOd 2 gives an empty
        // object.
        List<String> r = send(61111, START,
                "{'Function': 'readDlugiZasob', 'Params': {'OstZmiana': {'#date': '2026-11-01 00:00:00'}, 'MaxZasobId': 0}}",
                "{'Function': 'readDlugiZasobDaneBin', 'Params': {'CentrZasobId': 17001, 'PorcjaOd': 0}}",
                "{'Function': 'readDlugiZasobDaneBin', 'Params': {'CentrZasobId': 17001, 'PorcjaOd': 1}}",
                "{'Function': 'readDlugiZasobDaneBin', 'Params': {'CentrZasobId': 17001, 'PorcjaOd': 2}}",
                "{'Function': 'readDlugiZasobDaneTxt', 'Params': {'CentrZasobId': 17002, 'PorcjaOd': 0}}",
                "{'Function': 'stopSession', 'Params': {}}");
        // OstZasobId is the highest listed id; resource 17003 is expected to be left out.
        assertHas(r.get(1), "'ZasobId':17001,'IloscDanychBin':2", "'ZasobId':17002", "'ZasobId':17004", "'OstZasobId':17004");
        assertFalse(r.get(1).contains("\"ZasobId\":17003"), r.get(1));
        // The expected Dane is built with the Base64 encoder from eight fixed bytes rather than
        // written out.
        assertHas(r.get(2), "'Porcja':1,'Dane':'" + Base64.getEncoder().encodeToString(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}) + "'");
        assertHas(r.get(3), "'Porcja':2");
        assertEquals("{}", r.get(4));
        // PorcjaOd 0 on a text resource returns the whole text in one Dane.
        assertHas(r.get(5), "'Dane':'Chleb na zakwasie, pieczony w piecu opalanym drewnem.'");
    }

    @Test
    void j8FileExchange() throws Exception {
        // The two outgoing EDI files differ in NrOdbiorcyWSieciSklepow, 1701 and 1702.
        // readPlikiEdi must list zam17.edi but not zam18.edi, and must carry the TypPolskichLiter
        // header in its reply.
        Files.writeString(new File(dir, "DirOutEDI/zam17.edi").toPath(), "TypPolskichLiter: Windows-1250\nNrOdbiorcyWSieciSklepow: 1701\nZAMOWIENIE\n");
        Files.writeString(new File(dir, "DirOutEDI/zam18.edi").toPath(), "NrOdbiorcyWSieciSklepow: 1702\nZAMOWIENIE\n");
        Files.writeString(new File(dir, "DirOutPliki/cennik.txt").toPath(), "cennik");
        Files.writeString(new File(dir, "DirOutPliki/logo.bmp").toPath(), "bmp");
        File upgrade = new File(dir, "upgradecentrala");
        upgrade.mkdir();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "7.2.47.0");
        new JarOutputStream(new FileOutputStream(new File(upgrade, "jpcmrepl.jar")), manifest).close();
        String edi = Base64.getEncoder().encodeToString("NrOdbiorcyWSieciSklepow: 1702\nFAKTURA\n".getBytes(StandardCharsets.UTF_8));
        // Indexes: 1 readPlikiEdi, 2 deletePlikiEdi, 3 sendPlikEdi, 4 readPlikiObce, 5
        // deletePlikiObce, 6 sendPlikObcy, 7 and 8 readPlikiUpgradeu.
        List<String> r = send(61113, START,
                "{'Function': 'readPlikiEdi', 'Params': {}}",
                "{'Function': 'deletePlikiEdi', 'Params': {'FileNames': {'#list': 'STRING', 'v': ['zam17.edi', '../DirOutPliki/cennik.txt']}}}",
                "{'Function': 'sendPlikEdi', 'Params': {'FileName': 'fv1702.edi', 'Data': '" + edi + "'}}",
                "{'Function': 'readPlikiObce', 'Params': {'Maska': '*.txt'}}",
                "{'Function': 'deletePlikiObce', 'Params': {'FileNames': {'#list': 'STRING', 'v': ['cennik.txt']}}}",
                "{'Function': 'sendPlikObcy', 'Params': {'FileName': 'raport.txt', 'Data': 'cmFwb3J0'}}",
                "{'Function': 'readPlikiUpgradeu', 'Params': {'ZadanaWersja': '7.2.47.0'}}",
                "{'Function': 'readPlikiUpgradeu', 'Params': {'ZadanaWersja': '7.2.48.0'}}",
                "{'Function': 'stopSession', 'Params': {}}");
        assertHas(r.get(1), "'TypPolskichLiter':'Windows-1250','NazwaPliku':'zam17.edi'");
        assertFalse(r.get(1).contains("zam18"), r.get(1));
        // The second name in deletePlikiEdi reaches into DirOutPliki through "..". cennik.txt is
        // still listed at index 4, so only zam17.edi is removed.
        assertFalse(new File(dir, "DirOutEDI/zam17.edi").exists());
        assertHas(r.get(3), "'Finished':true");
        // sendPlikEdi stores the decoded payload in DirOutEDI under the given name.
        assertEquals("NrOdbiorcyWSieciSklepow: 1702\nFAKTURA\n", Files.readString(new File(dir, "DirOutEDI/fv1702.edi").toPath()));
        // The *.txt mask leaves logo.bmp out; cennik.txt comes back Base64-encoded.
        assertHas(r.get(4), "'FileName':'cennik.txt','Data':'Y2Vubmlr'");
        assertFalse(new File(dir, "DirOutPliki/cennik.txt").exists());
        assertEquals("raport", Files.readString(new File(dir, "DirInPliki/raport.txt").toPath()));
        assertHas(r.get(7), "'FileName':'jpcmrepl.jar'");
        assertTrue(r.get(8).contains("\"v\":[]"), r.get(8));
    }

    @Test
    void j9CentralToCentralReads() throws Exception {
        // Central-to-central reads take the SERIALS list. Their replies pair central rows with a
        // shop serial and the shop-side id inside Sklepy.
        List<String> r = send(61115, START, CONFIG,
                "{'Function': 'readCentralaCentralTowaryPelneDane', 'Params': {" + SINCE + ", 'MaxTowId': 0, " + SERIALS + "}}",
                "{'Function': 'readCentralaCentralKontrahentPelneDane', 'Params': {" + SINCE + ", 'MaxKontrId': 0, " + SERIALS + "}}",
                "{'Function': 'readCentralaCentralKontrakty', 'Params': {" + SINCE + ", " + SERIALS + "}}",
                "{'Function': 'readCentralaCentralDok', 'Params': {'DokId': 17003, " + SERIALS + "}}",
                "{'Function': 'readCentralaCentralPozDok', 'Params': {'DokId': 17001, " + SERIALS + "}}",
                "{'Function': 'readCentralaCentralKolejnyHarmWpis', 'Params': {" + SINCE + ", 'LastHarmId': 0, " + SERIALS + "}}",
                "{'Function': 'readCentralaCentralHarmCeny', 'Params': {'HarmId': 17001, 'OstTowId': 0, " + SERIALS + "}}",
                "{'Function': 'sendNaZakonczenieEksportuCentralaCentral', 'Params': {'CzyAktualizacjaMagSklepu': true}}",
                "{'Function': 'stopSession', 'Params': {}}");
        assertHas(r.get(2), "'Sklepy':{'v':[{'TowId':17001,'NrSeryjny':'SKL-17-01','SklepTowId':1}]}", "'JmNazwa':'szt'");
        assertFalse(r.get(2).contains("'TowId':17003".replace('\'', '"')), r.get(2));
        assertHas(r.get(3), "'Sklepy':{'v':[{'KontrId':17021,'SklepKontrId':1,'NrSeryjny':'SKL-17-01'}]}");
        assertHas(r.get(4), "'DokId':17001", "'DokId':17003");
        // Here DokDodKth is a STRING list of serials, matched as serialized with its v array and
        // #list tag.
        assertHas(r.get(5), "'PoprzedniDokId':17001", "'DokDodKth':{'v':['SKL-17-02'],'#list':'STRING'}");
        assertHas(r.get(6), "'TowId':17002,'NrSeryjny':'SKL-17-01','SklepTowId':2,'Kolejnosc':2");
        assertHas(r.get(7), "'Sciezka':'1701'");
        assertHas(r.get(8), "'CenaDet':{'#dec':'2.9900'}");
        assertEquals("{}", r.get(9));
    }

    @Test
    void binaryDataAndMissingParametersAreReadAsTheCodeExpects() {
        // Bytes serialize as Base64 text; ReplicationUploadTest checks the reverse direction with
        // the same bytes through LongResourceChunk.
        assertEquals("AQL/", RpcProtocol.toJson(new byte[] {1, 2, -1}));
        assertNull(ConfigReader.readEntry(db, "Pcb", "Nie ma takiego parametru 17", false));
        // For a missing Konfig entry, readEntry gives null, while read gives an entry whose value
        // is empty.
        assertEquals("", ConfigReader.read(db, "Pcb", "Nie ma takiego parametru 17", false).getValue());
        // Shop number 1701 and serial SKL-17-02 resolve to Sklep ids 17011 and 17012, the ids the
        // other tests query directly.
        assertEquals(Integer.valueOf(17011), Shop.find(db, 1701, true, false).getId());
        assertEquals(Integer.valueOf(17012), Shop.findByName(db, "SKL-17-02", false).getId());
        db.close();
    }
}
