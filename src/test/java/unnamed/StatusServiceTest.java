/*
 * Seeds a database with two shops in two groups and three cash desks, starts a server with the
 * store chain status listener on, and checks what the status service reports. data writes the rows
 * over plain JDBC before the server starts. posError then plays one desk session through the
 * StoreChainServer service, sending an error. The test calls status functions by name through call
 * and picks result rows with row. The error must be sent before readCashDesks is called, because
 * the test expects that desk to report it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Usługa statusu serwera sieci sklepów (StoreChainStatusListenerOn=1): kasy z ostatnią komunikacją
 * i błędami z sesji kasy, sklepy, grupy sklepów, czas serwera. Dane: dwa sklepy w dwóch grupach, trzy kasy (22xxx).
 */
class StatusServiceTest {

    /**
     * INI-style text passed as the last argument of ServerRunner.start; its [Application] section
     * sets StoreChainStatusListenerOn to 1.
     */
    static final String STATUS_ON = "[Application]\nStoreChainStatusListenerOn=1\n";

    /**
     * JUnit gives each test a fresh temporary directory, which is handed to ServerRunner.start.
     */
    @TempDir
    File dir;

    /** Magazyny, sklepy Kraków i Gdańsk w grupach Południe i Północ, kasy 22001, 22002 (Kraków) i 22003 (Gdańsk) */
    static void data() throws Exception {
        // Loads the listed schema scripts so the tables below exist; the returned factory is not
        // used, and the rows are written over a separate JDBC connection.
        TestDb.factory("getdate", "Konfig", "stock", "Uzytkownik", "repl", "cloud", "kasa");
        try (Connection c = DriverManager.getConnection(TestDb.URL, "galnolix", "galnolix"); Statement st = c.createStatement()) {
            // The deletes cover the same ids the inserts use, so reruns on the same database do
            // not hit duplicate keys; rows that refer to others (KasPar, Kasa, Sklep) go first.
            st.execute("delete from KasPar where KasaId between 22001 and 22003");
            st.execute("delete from Kasa where KasaId between 22001 and 22003");
            st.execute("delete from Sklep where SklepId between 22101 and 22102");
            st.execute("delete from Kontrahent where KontrId between 22101 and 22202");
            st.execute("delete from Magazyn where MagId between 22001 and 22002");
            st.execute("insert into Magazyn (MagId, Nazwa) values (22001, 'Magazyn Kraków'), (22002, 'Magazyn Gdańsk')");
            st.execute("insert into Kontrahent (KontrId, Nazwa, Skrot, Miasto, Aktywny, Zmiana) values"
                    + " (22101, 'Sklep Kraków', 'SK Kraków', 'Kraków', 1, now()), (22102, 'Sklep Gdańsk', 'SK Gdańsk', 'Gdańsk', 1, now()),"
                    + " (22201, 'Grupa Południe', null, null, 1, now()), (22202, 'Grupa Północ', null, null, 1, now())");
            // SklepId equals its contractor's id and GrupaId points at a group contractor, e.g.
            // shop 22101 uses warehouse 22001 and group 22201 'Grupa Południe'.
            st.execute("insert into Sklep (SklepId, MagId, NrSklepu, Rola, GrupaId) values (22101, 22001, 22001, 0, 22201),"
                    + " (22102, 22002, 22002, 0, 22202)");
            // Desks 22001 and 22002 use warehouse 22001 and desk 22003 uses 22002, which is why
            // desk 22003 must report 'Magazyn Gdańsk'.
            st.execute("insert into Kasa (KasaId, MagId, Numer, Nazwa, Typ, Aktywny) values (22001, 22001, 22001, 'Kasa K1', 'DF_PC_POS_7', 1),"
                    + " (22002, 22001, 22002, 'Kasa K2', 'DF_PC_POS_7', 1), (22003, 22002, 22003, 'Kasa G1', 'DF_NOVITUS', 1)");
            st.execute("insert into KasPar (KasaId, ParNazwa, ParWartosc) select KasaId, 'Pos7_TypAplikacji', 'MiniMarket' from Kasa"
                    + " where KasaId between 22001 and 22003");
            // The last valid communication is stored as text in day.month.year
            // hours:minutes:seconds form, one row per desk.
            st.execute("insert into KasPar (KasaId, ParNazwa, ParWartosc) select KasaId, 'Pos7_OstatniaPrawidlowaKomunikacja',"
                    + " date_format(now(), '%d.%m.%Y %H:%i:%s') from Kasa where KasaId between 22001 and 22003");
        }
    }

    /** Sesja kasy number (StoreChainServer), w której kasa przesyła błąd message (ExceptionTab) */
    static void posError(ServerRunner server, int number, String message) {
        // The connection is closed in finally even when one of the calls throws.
        RemoteConnection pos = server.connect("StoreChainServer");
        try {
            JsonArray version = new JsonArray(JsonType.INTEGER);
            for (int v : new int[] {7, 3, 56, 0}) {
                version.add(v);
            }
            // Start, error tab and stop go out in this order as one session of printer number; the
            // test later expects SessionStart and SessionStop on that desk.
            pos.call(call("StartDbxSessionAsPrinter", new ResultMap().put("PrinterNr", number).put("ApplicationType", "MiniMarket")
                    .put("ApplicationVersion", version).put("ClientVerifyPassword", "")));
            // A one-element STRUCT array; the nested Exception.Message is what the test reads back
            // from the desk's Errors list.
            JsonArray errors = new JsonArray(JsonType.STRUCT);
            errors.add(new ResultMap().put("Time", DateUtils.now()).put("Exception", new ResultMap().put("Message", message)));
            pos.call(call("sendExceptionTab", new ResultMap().put("ExceptionTab", errors)));
            pos.call(call("StopDbxSession", new ResultMap()));
        } finally {
            pos.close();
        }
    }

    /**
     * Wraps params under "Params" in the map that CommandNames.createFunctionCall builds for the
     * function name; both services are called this way.
     */
    static ResultMap call(String function, ResultMap params) {
        return CommandNames.createFunctionCall(function).put("Params", params);
    }

    /**
     * Linear search for the first record whose integer field equals value; records without the
     * field are skipped, and null comes back when none match.
     */
    private static DataRecord row(DataRecordList rows, String field, int value) {
        for (int i = 0; i < rows.size(); i++) {
            DataRecord row = (DataRecord) rows.get(i);
            if (row.hasValue(field) && row.getInteger(field).intValue() == value) {
                return row;
            }
        }
        return null;
    }

    @Test
    void answersCashDesksWithTheirErrorsShopsGroupsAndServerTime() throws Exception {
        // Rows are written before the server starts.
        data();
        try (ServerRunner server = ServerRunner.start(dir, 61311, "Pcm72Sklep", STATUS_ON)) {
            // The error is sent before the status connection opens, so readCashDesks already sees
            // it.
            posError(server, 22003, "Błąd drukarki fiskalnej");
            RemoteConnection status = server.connect("StoreChainStatus");
            // The same parameter map is reused for every status call.
            ResultMap skip = new ResultMap().put("SkipCentralStock", true);

            DataRecordList desks = (DataRecordList) status.call(call("readCashDesks", skip));
            DataRecord g1 = row(desks, "Number", 22003);
            assertEquals("Magazyn Gdańsk", g1.getString("WarehouseName"));
            assertEquals("Błąd drukarki fiskalnej", ((DataRecord) g1.getList("Errors").get(0)).getString("Message"));
            assertTrue(g1.hasValue("SessionStart") && g1.hasValue("SessionStop") && g1.hasValue("LastCommunication"));
            // Desk 22001 sent no errors, so its record has no Errors value at all.
            assertFalse(row(desks, "Number", 22001).hasValue("Errors"));

            DataRecordList shops = (DataRecordList) status.call(call("readShopInfos", skip));
            // Shop 22102's contractor row has Miasto 'Gdańsk'.
            assertEquals("Gdańsk", row(shops, "SklepId", 22102).getRecord("ShopInfo").getString("City"));
            assertEquals("Grupa Południe", row((DataRecordList) status.call(call("readShops", skip)), "SklepId", 22101)
                    .getString("GrupaNazwa"));
            // The server time must start with two digits, dot, two digits, dot, four digits and a
            // space.
            assertTrue(((DataRecord) status.call(call("readServerTime", skip))).getString("CzasSerwera").matches("\\d\\d\\.\\d\\d\\.\\d{4} .*"));
            // readPosStates is expected to be refused, with the refusal carried in the
            // ServiceException message.
            ServiceException unknown = assertThrows(ServiceException.class, () -> status.call(call("readPosStates", skip)));
            assertTrue(unknown.getMessage().contains("Funkcja nie obsługiwana"), unknown.getMessage());
            status.close();
        }
    }
}
