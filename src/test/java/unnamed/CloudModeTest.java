/*
 * Drives a store chain server started in CMarket mode as a separate process, with a cloud admin
 * database plus one PC-Market database per account, and checks what registers and shops get from
 * its remote resources. Before each test, accounts resets the admin tables to two accounts: 19001
 * may have 2 registers and 19002 may have 1, and only 19001 has a PCL server. It then empties both
 * account databases and re-seeds them through tenant, which also runs the schema scripts. Tests
 * call remote functions through call, which packs alternating name/value pairs into the Params
 * record. They then check the replies and the rows left in the admin and account databases, using
 * run and row as thin DbUtil wrappers.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Serwer sieci sklepów w trybie CMarket: baza administracyjna [CloudAdminDb] w galnolix_test (konta 19001,
 * 19002), bazy PC-Market kont cmk19a i cmk19b (użytkownik i hasło jak nazwa bazy, zakłada je .ci/run).
 */
class CloudModeTest {

    /**
     * Main class of CMarket mode; ServerRunner uses it to start the server and, in a second
     * process, to send it the stop command.
     */
    static final String CMARKET = "pl.com.galnolix.storechainserver.main.CMarketScServerNoFrameMainEntry";
    /**
     * Points the server at the shared test database as its admin database;
     * wrongAdminDatabasePasswordIsReportedAtStart builds a broken copy by replacing the exact text
     * Password=galnolix, so that line must keep this form.
     */
    static final String ADMIN = "[CloudAdminDb]\nDrivers=org.mariadb.jdbc.Driver\nConnectString=" + TestDb.URL
            + "\nUserName=galnolix\nPassword=galnolix\nUseUrl2=0\n";

    @TempDir
    File dir;

    /**
     * Opened in accounts and closed in close; every test reuses this one connection to change
     * subscriptions and to count Kasy rows.
     */
    DbConnection admin;

    @BeforeEach
    void accounts() throws Exception {
        admin = TestDb.factory("getdate", "repl", "cloud").getConnection();
        // Deletes run children first (Kasy, KasyHistoria, SerialParam, Subskrypcje) before
        // BazyDanych and the server and Rdbms rows, so rows left by an earlier run cannot block
        // the inserts. SerialParam is cleared but never filled, and the registration refusal
        // tested below depends on that. The subscriptions give account 19001 a limit of 2
        // registers (IloscKas) and 19002 a limit of 1.
        run(admin, "delete from Kasy where DbId in (19001, 19002)", "delete from KasyHistoria where DbId in (19001, 19002)",
                "delete from SerialParam where DbId in (19001, 19002)", "delete from Subskrypcje where DbId in (19001, 19002)",
                "delete from BazyDanych where DbId in (19001, 19002)", "delete from Scserwery where ScsId = 19001",
                "delete from Pclserwery where PclsId = 19001", "delete from Rdbms where RdbmsId = 1",
                // konto centrali musi mieć silnik RdbmsId 1 (ReplResource.startCloudSession)
                "insert into Rdbms (RdbmsId, Nazwa, Url, Typ) values (1, 'MariaDB', '127.0.0.1:3306', 1)",
                "insert into Scserwery (ScsId, Nazwa, Url, Domyslny, Url2) values (19001, 'SCS', 'scs19.example.pl:61201', 1, 'scs19b.example.pl:61201')",
                "insert into Pclserwery (PclsId, Nazwa, Url, Domyslny) values (19001, 'PCL', 'https://pcl19.example.pl', 1)",
                // HasloScs: hasła haslo19a, haslo19b zaszyfrowane jak w bazie dostawcy
                "insert into BazyDanych (DbId, NrSeryjny, HasloScs, RdbmsId, ZmianaSerial, Aktywny, ScsId, Nazwa, PclsId) values"
                        + " (19001, 'cmk19a', 'wp2w8qLbYjIsWIG+NS+LeQ==', 1, '2026-01-01', 1, 19001, 'cmk19a', 19001),"
                        + " (19002, 'cmk19b', 'tLk+ADzI0vrluyCM0wASWQ==', 1, '2026-01-01', 1, 19001, 'cmk19b', null)",
                "insert into Subskrypcje (SubId, DbId, Stan, IloscKas, StanUslugi, DataUpgrade) values"
                        + " (19001, 19001, 1, 2, 1, '2026-12-31'), (19002, 19002, 1, 1, 1, '2026-12-31')");
        // Both account databases get the same cleanup and one warehouse 19001; only cmk19a gets
        // the extra seed data below.
        for (String db : new String[] {"cmk19a", "cmk19b"}) {
            // Each tenant call re-runs the schema scripts and returns a new connection, so it is
            // closed at the end of every pass.
            DbConnection t = tenant(db);
            run(t, "delete from Kasa", "delete from KasPar", "delete from Towar", "delete from Magazyn", "delete from Sklep",
                    "delete from Kontrahent", "delete from Kraj", "delete from Uzytkownik", "delete from Konfig",
                    "delete from Aplikacja", "delete from SklepFlagi",
                    "insert into Magazyn (MagId, Nazwa, Numer) values (19001, 'Magazyn Kraków', 1)");
            t.close();
        }
        // The shop is number 1 with serial SKL-19-01, and clStartSession in the shop tests must
        // pass exactly these values. The two countries are inserted with Polska first, which
        // readKraje is expected to return at index 0.
        DbConnection t = tenant("cmk19a");
        run(t, "insert into Towar (TowId, Kod, Nazwa, CenaEw, CenaDet, Stawka) values (19001, '5901900000011', 'Chleb', 3, 4.5, 5)",
                "insert into Uzytkownik (UzId, Identyfikator, Haslo) values (19001, 'admin19', 'x')",
                "insert into Kontrahent (KontrId, Nazwa, Skrot, Miasto, Aktywny) values (19001, 'Sklep Kraków', 'Kraków', 'Kraków', 1)",
                "insert into Sklep (SklepId, MagId, NrSklepu, NrSeryjny, Rola, PelnyImport) values (19001, 19001, 1, 'SKL-19-01', 1, 0)",
                "insert into Kraj (KrajId, Kod, Nazwa) values (19001, 'PL', 'Polska'), (19002, 'DE', 'Niemcy')");
        t.close();
    }

    @AfterEach
    void close() {
        // Only the admin connection lives across the test; account connections are closed where
        // they are opened.
        admin.close();
    }

    @Test
    void startsOnTheCloudAdminDatabaseAndStopsFromAnotherProcess() throws Exception {
        // Each test starts its own server on its own port (61211 to 61219), so the servers of
        // different tests never share a port.
        ServerRunner server = ServerRunner.start(dir, 61211, "None", ADMIN, CMARKET);
        assertTrue(server.listening());
        // The startup line must list exactly these three resources, and no admin-database
        // connection error may be logged.
        assertTrue(server.log().contains("nasłuchuje na porcie 61211, zasoby: [NovitusScServer, RemoteDataSource, StoreChainServer]"), server.log());
        assertFalse(server.log().contains("Brak połączenia z bazą administracyjną CMarket"), server.log());
        // A second JVM sends stop using the same configuration file; waitFor lets that command
        // process finish before the server's exit is awaited.
        ServerRunner.java(dir, CMARKET, "stop", server.conf.getAbsolutePath()).waitFor();
        // waitFor returns false if the server process is still running after 10 seconds, which
        // fails the test.
        assertTrue(server.process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(server.log().contains("Koniec pracy, SerwerSieciSklepow wersja: 7.2.47.0"), server.log());
    }

    /** Bez parametrów serializacji konta (SerialParam) serwer odmawia kasie; po odmowie nie sięga do bazy konta. */
    @Test
    void posWithoutSerializationIsRefusedAndReachesNoAccountDatabase() throws Exception {
        // try-with-resources closes the ServerRunner even when an assertion fails.
        try (ServerRunner server = ServerRunner.start(dir, 61213, "None", ADMIN, CMARKET)) {
            RemoteConnection pos = server.connect("StoreChainServer");
            // The login key must be 24 hex digits. The exchange password is the MD5 hex of the key
            // followed by the account password, which is how md5 below computes it.
            String key = call(pos, "clPosLoginRequest").getString("KluczHasla");
            assertTrue(key.matches("[0-9a-f]{24}"), key);
            String pass = md5(key + "haslo19a");
            assertTrue(call(pos, "clPosVerifyConnect", "NazwaKonta", "cmk19a", "HasloWymiany", pass).getBoolean("WynikSprawdzenia"));
            DataRecord reg = call(pos, "clPosRegister", "NazwaKonta", "cmk19a", "HasloWymiany", pass, "NumerUnikatowyEcr", "ECR19A1",
                    "IdUrzadzenia", "POS-19A-1", "ApplicationType", "PcPos7", "NrWersji", "7.2.1");
            // Registration is refused with -4 because the account has no SerialParam rows, and the
            // next line checks that no Kasy row was written.
            assertEquals(-4, reg.getInt("ErrorCode"), reg.toString());
            assertEquals(0, row(admin, "select count(*) as Ile from Kasy where DbId = 19001").getInt("Ile"));

            // kasa zarejestrowana przez dostawcę
            DbConnection t = tenant("cmk19a");
            // Register 1 is created in both places: a Kasa row in the account database and a Kasy
            // row in the admin database, linked through DbKasaId 19001 and the ECR number.
            run(t, "insert into Kasa (KasaId, MagId, Numer, Nazwa, Aktywny, NrUnikatowy) values (19001, 19001, 1, 'Kasa 1', 1, 'ECR19A1')");
            run(admin, "insert into Kasy (NrUrzadzenia, Status, DbId, Zarejestrowana, NumerUnikatowyEcr, DbKasaId, TypAplikacji)"
                    + " values ('1', 1, 19001, now(), 'ECR19A1', 19001, 'PcPos7')");
            // The first start succeeds, yet initialising a session returns -12 and a second start
            // returns -11. Session and read calls then throw, and the KasPar check proves the
            // server never wrote the communication-start parameter to the account database.
            assertTrue(call(pos, "clPosStartDataExchange", "NazwaKonta", "cmk19a", "NrKasy", 1, "HasloWymiany", pass).getBoolean("WynikUruchomienia"));
            assertEquals(-12, call(pos, "clPosInitExchangeSession", "NazwaKonta", "cmk19a", "NrKasy", 1, "HasloWymiany", pass).getInt("ErrorCode"));
            assertEquals(-11, call(pos, "clPosStartDataExchange", "NazwaKonta", "cmk19a", "NrKasy", 1, "HasloWymiany", pass).getInt("ErrorCode"));
            assertThrows(ServiceException.class, () -> call(pos, "startDbxSessionAsPrinter", "PrinterNr", 1, "ApplicationType", "PcPos7", "ClientVerifyPassword", ""));
            assertThrows(ServiceException.class, () -> call(pos, "readKraje"));
            assertEquals(0, row(t, "select count(*) as Ile from KasPar where ParNazwa = 'Pos7_PoczatekKomunikacji'").getInt("Ile"));

            // Unregistering must clear Kasa.Aktywny in the account database, not only in the admin
            // database.
            assertTrue(call(pos, "clPosUnRegister", "NazwaKonta", "cmk19a", "NrKasy", 1, "HasloWymiany", pass).getBoolean("WynikWyrejestrowania"));
            assertEquals(0, row(t, "select Aktywny from Kasa where Numer = 1").getInt("Aktywny"));
            // The remote connection and the account connection are closed before the server is
            // closed.
            pos.close();
            t.close();
        }
    }

    @Test
    void shopStartsACloudSessionReadsItsCentralDatabaseAndStops() throws Exception {
        try (ServerRunner server = ServerRunner.start(dir, 61215, "None", ADMIN, CMARKET)) {
            RemoteConnection shop = server.connect("RemoteDataSource");
            // The arguments must match the Sklep row seeded for cmk19a, or the session is not
            // started.
            call(shop, "clStartSession", "NrSklepu", 1, "NrSeryjny", "SKL-19-01", "NrSeryjnyCentrali", "cmk19a");
            // Kraje are read from the account database of cmk19a, which was seeded with exactly
            // two countries.
            DataRecordList countries = call(shop, "readKraje").getList("Kraje");
            assertEquals(2, countries.size());
            assertEquals("Polska", ((DataRecord) countries.get(0)).getString("Nazwa"));
            // stopSession ends the session. Afterwards a Konfig row JPcmRepl_1_Date in group Sesja
            // must exist in the account database.
            call(shop, "stopSession");
            shop.close();
            DbConnection t = tenant("cmk19a");
            assertNotNull(row(t, "select * from Konfig where ParGrupa = 'Sesja' and ParNazwa = 'JPcmRepl_1_Date'"));
            t.close();
        }
    }

    @Test
    void accountChecksAndLimitsRefusePosAndShop() throws Exception {
        try (ServerRunner server = ServerRunner.start(dir, 61217, "None", ADMIN, CMARKET)) {
            RemoteConnection pos = server.connect("StoreChainServer");
            String key = call(pos, "clPosLoginRequest").getString("KluczHasla");
            String pass = md5(key + "haslo19b");
            // With a key from this login, a wrong account password gives -2 and an unknown account
            // name gives -1.
            assertEquals(-2, call(pos, "clPosVerifyConnect", "NazwaKonta", "cmk19b", "HasloWymiany", md5(key + "haslo19a")).getInt("ErrorCode"));
            assertEquals(-1, call(pos, "clPosVerifyConnect", "NazwaKonta", "cmk19x", "HasloWymiany", pass).getInt("ErrorCode"));
            // This Kasy row without DbKasaId uses up the one-register limit of 19002. The next
            // registration therefore gets -12 with the limit message, and the Kasy count stays at
            // 1.
            run(admin, "insert into Kasy (NrUrzadzenia, Status, DbId, Zarejestrowana, NumerUnikatowyEcr, TypAplikacji)"
                    + " values ('1', 1, 19002, now(), 'ECR19B1', 'PcPos7')");
            DataRecord over = register(pos, pass, "ECR19B2");
            assertEquals(-12, over.getInt("ErrorCode"));
            assertEquals("Limit ilości kas wykorzystany: 1. Aby zarejestrować kolejną kasę zwiększ ilość kas w subskrypcji", over.getString("ErrorMsg"));
            assertEquals(1, row(admin, "select count(*) as Ile from Kasy where DbId = 19002").getInt("Ile"));
            // Register number 2 was never created for cmk19b, so initialising its session returns
            // -3.
            assertEquals(-3, call(pos, "clPosInitExchangeSession", "NazwaKonta", "cmk19b", "NrKasy", 2, "HasloWymiany", pass).getInt("ErrorCode"));

            // StanUslugi 2 blocks the start of data exchange with the idle-subscription message.
            // Once it is set back to 1, the start succeeds, reports an empty database and 0
            // registers left.
            run(admin, "update Subskrypcje set StanUslugi = 2 where DbId = 19002");
            DataRecord idle = call(pos, "clPosStartDataExchange", "NazwaKonta", "cmk19b", "NrKasy", 1, "HasloWymiany", pass);
            assertEquals("Dla subskrypcji postojowej nie można uruchomić wymiany danych", idle.getString("ErrorMsg"));
            run(admin, "update Subskrypcje set StanUslugi = 1 where DbId = 19002");
            DataRecord start = call(pos, "clPosStartDataExchange", "NazwaKonta", "cmk19b", "NrKasy", 1, "HasloWymiany", pass);
            assertTrue(start.getBoolean("BazaJestPusta"));
            assertEquals(0, start.getInt("PozostaloKas"));
            // As in the previous test, a second start for the same register returns -11.
            assertEquals(-11, call(pos, "clPosStartDataExchange", "NazwaKonta", "cmk19b", "NrKasy", 1, "HasloWymiany", pass).getInt("ErrorCode"));
            // Subscription state 3 refuses registration. Deleting the subscription row changes the
            // refusal to the no-active-subscription message.
            run(admin, "update Subskrypcje set Stan = 3 where DbId = 19002");
            assertEquals("Stan uslugi nie pozwala na rejestrację kasy", register(pos, pass, "ECR19B3").getString("ErrorMsg"));
            run(admin, "delete from Subskrypcje where DbId = 19002");
            assertEquals("Brak aktywnej subskrypcji", register(pos, pass, "ECR19B3").getString("ErrorMsg"));
            pos.close();

            // On the shop side, an unknown account and subscription state 2 for cmk19a both make
            // clStartSession throw ServiceException with account-specific messages.
            RemoteConnection shop = server.connect("RemoteDataSource");
            ServiceException unknown = assertThrows(ServiceException.class,
                    () -> call(shop, "clStartSession", "NrSklepu", 1, "NrSeryjny", "SKL-19-01", "NrSeryjnyCentrali", "cmk19x"));
            assertTrue(unknown.getMessage().contains("Nie znaleziono bazy wg podanej nazwy konta: cmk19x"), unknown.getMessage());
            run(admin, "update Subskrypcje set Stan = 2 where DbId = 19001");
            ServiceException trial = assertThrows(ServiceException.class,
                    () -> call(shop, "clStartSession", "NrSklepu", 1, "NrSeryjny", "SKL-19-01", "NrSeryjnyCentrali", "cmk19a"));
            assertTrue(trial.getMessage().contains("Nieprawidlowy stan subskrypcji dla konta: cmk19a"), trial.getMessage());
            shop.close();
        }
    }

    @Test
    void wrongAdminDatabasePasswordIsReportedAtStart() throws Exception {
        // Only the admin password is changed; the server must still start and log the missing
        // admin-database connection.
        try (ServerRunner server = ServerRunner.start(dir, 61219, "None", ADMIN.replace("Password=galnolix", "Password=zle"), CMARKET)) {
            assertTrue(server.log().contains("Brak połączenia z bazą administracyjną CMarket"), server.log());
        }
    }

    /**
     * Registers a register on account cmk19b; the device id is POS- followed by the ECR number.
     */
    private static DataRecord register(RemoteConnection pos, String pass, String ecr) {
        return call(pos, "clPosRegister", "NazwaKonta", "cmk19b", "HasloWymiany", pass, "NumerUnikatowyEcr", ecr,
                "IdUrzadzenia", "POS-" + ecr, "ApplicationType", "PcPos7", "NrWersji", "7.2.1");
    }

    /** Funkcja z parametrami (nazwa, wartość, ...); wynik: pole Return odpowiedzi. */
    private static DataRecord call(RemoteConnection c, String function, Object... params) {
        // params must alternate String names and values. An odd count throws
        // ArrayIndexOutOfBoundsException at params[i + 1], and a name that is not a String throws
        // ClassCastException.
        ResultMap p = new ResultMap();
        for (int i = 0; i < params.length; i += 2) {
            p.put((String) params[i], params[i + 1]);
        }
        // Builds the function-call envelope for the name and attaches the parameters as Params;
        // the reply is cast to DataRecord.
        ResultMap request = CommandNames.createFunctionCall(function);
        request.put("Params", p);
        return (DataRecord) c.call(request);
    }

    /** Hasło wymiany danych, jak liczy je kasa: md5 klucza sesji i hasła konta. */
    private static String md5(String text) throws Exception {
        // Signum 1 makes BigInteger read the digest as a positive number. %032x pads back the
        // leading zeros that BigInteger drops, so a digest whose first byte is 0x0a prints as
        // 0a... rather than a....
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    /** Baza PC-Market konta: schematy jak w TestDb, użytkownik i hasło jak nazwa bazy. */
    private static DbConnection tenant(String name) throws Exception {
        String url = "jdbc:mariadb://127.0.0.1:3306/" + name;
        // The user name and password are both the database name. Each schema script is run in the
        // given order on this single statement.
        try (Connection c = DriverManager.getConnection(url, name, name); Statement st = c.createStatement()) {
            for (String schema : new String[] {"getdate", "stock", "Konfig", "Uzytkownik", "repl", "cloud"}) {
                try (InputStream in = CloudModeTest.class.getResourceAsStream("/sql/" + schema + ".sql")) {
                    // Splits on a semicolon followed by optional whitespace and a newline, so a
                    // semicolon inside a line stays within its statement. A piece is skipped only
                    // when nothing but blanks remains after its lines starting with -- are
                    // removed.
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n"))
                        if (!sql.replaceAll("(?m)^--.*$", "").isBlank())
                            st.execute(sql);
                }
            }
        }
        // The JDBC connection used for the scripts is closed by the try; the caller gets a new
        // DbConnection that it must close.
        return new ConnectionFactory(url, name, name).getConnection();
    }

    private static DataRecord row(DbConnection c, String sql) {
        // Passes false as the last flag: every caller here keeps using c after the query.
        return DbUtil.queryRecord(c, sql, DbUtil.newParams(), null, false);
    }

    private static void run(DbConnection c, String... sqls) {
        // Statements run in order on one connection; the first one that fails throws, and the rest
        // are not run.
        for (String sql : sqls)
            DbUtil.executeStatement(c, sql, "", false);
    }
}
