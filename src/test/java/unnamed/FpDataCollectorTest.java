/*
 * Runs the fiscal-printer data collector end to end. The start and stop commands are launched as
 * separate JVMs on the test classpath, each working in a directory that holds a generated
 * fpserver.conf, and the tests then read the captured output and fpserver.0.log. The tests cover
 * the single-instance guard on the server port and the refusal of a config whose Database section
 * has no user. They also cover the periodic import of NovitusRaportDobowy rows into
 * EKopiaRapFiskalny, where a report is matched to a Pos row by ExternalId and skipped if its
 * electronic-copy hash is already stored. The last test drives the same import in-process through
 * TaskScheduler and ImportSchedule.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.retail.fpdatacollector.main.DatabaseConfig;

/**
 * Zbieracz danych z drukarek fiskalnych (FpDataServerNoFrameMainEntry start|stop) uruchamiany jako osobne
 * procesy; bazy: paragonowa, wykazowa i Novitusa (stubs/novitus) w testowej bazie MariaDB.
 */
class FpDataCollectorTest {

    private static final String MAIN = "pl.com.galnolix.retail.fpdatacollector.main.FpDataServerNoFrameMainEntry";

    @Test
    void startRunsUntilStopFromSecondProcessAndSecondStartIsRefused(@TempDir Path dir, @TempDir Path dir2)
            throws Exception {
        // The probe socket is closed before the port number is returned, so the server process can
        // bind the same port.
        int port = freePort();
        writeConfig(dir, port, "galnolix");
        Process server = run(dir, "start");
        // Waiting for the listening message ensures the port is already bound before the second
        // instance tries to use it.
        waitForLog(dir, "Kontroler serwera nasłuchuje na porcie " + port);
        Thread.sleep(1000);
        assertTrue(server.isAlive());

        writeConfig(dir2, port, "galnolix");
        // The second instance gets its own directory so that its start.out does not overwrite the
        // first one, but it uses the same port, so its bind must be refused.
        Process second = run(dir2, "start");
        assertTrue(second.waitFor(30, TimeUnit.SECONDS));
        assertNotEquals(0, second.exitValue());
        assertTrue(output(dir2).contains("Wybrany port IP jest już zajęty sprawdź czy aplikacja nie jest już włączona!!!!"));
        assertTrue(server.isAlive());

        // stop writes stop.out into dir2 but runs with dir as its working directory, so it reads
        // the first server's fpserver.conf and port.
        Process stop = run(dir2, "stop", dir.toFile());
        assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, stop.exitValue());
        assertTrue(server.waitFor(20, TimeUnit.SECONDS));
        List<String> log = Files.readAllLines(dir.resolve("fpserver.0.log"));
        // The last log line of a clean stop is expected to be the shutdown message.
        assertTrue(log.get(log.size() - 1).contains("Koniec pracy, wersja: 7.2.47.0"));
    }

    @Test
    void databaseSectionWithoutUserNameIsRefused(@TempDir Path dir) throws Exception {
        // An empty listUser blanks UserName only in the [Database] section, as writeConfig shows;
        // the process must exit non-zero and still log its shutdown line.
        writeConfig(dir, freePort(), "");
        Process server = run(dir, "start");
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        assertNotEquals(0, server.exitValue());
        assertTrue(output(dir).contains("Brak parametrów bazy danych wykazowej"));
        List<String> log = Files.readAllLines(dir.resolve("fpserver.0.log"));
        assertTrue(log.get(log.size() - 1).contains("Koniec pracy"));
    }

    @Test
    void serviceImportsNewDailyReportsOnceWithTheRegisterOfThePrinter(@TempDir Path dir) throws Exception {
        ConnectionFactory db = database();
        // nanoTime modulo 10^10 leaves at most ten digits, for example T1234567890, which makes
        // the printer id, and every hash built from it, distinct between runs.
        String printer = "T" + System.nanoTime() % 10000000000L;
        // The identity query passed to execute makes it return the new Pos id, which the imported
        // report's KasaId is later checked against.
        int posId = DbUtil.execute(db.getConnection(), "insert into Pos (Name, Number, IsActive, ExternalId)"
                + " values ('Kasa 3', 3, 1, :ext)", DbUtil.paramList("ext", printer), "select last_insert_id()", true);
        // raport zapisany już wcześniej (ten sam skrót kopii elektronicznej) nie trafia do bazy drugi raz
        new FiscalDailyReport(new ResultMap().put("KasaId", posId).put("NrRaportuDobowego", 40)
                .put("SkrotZDanychZKopiiElektronicznej", printer + "-40")).save(false, db.getConnection(), true);
        // Report 40 already has a saved copy, report 41 is new, and printer+"X" has no Pos row, so
        // only 41 should be imported.
        addNovitusReport(db, printer, 40);
        addNovitusReport(db, printer, 41);
        addNovitusReport(db, printer + "X", 7);

        writeConfig(dir, freePort(), "galnolix");
        Process server = run(dir, "start");
        // Waiting for report 41 is enough because it is the only report this run is expected to
        // save.
        waitForLog(dir, "Zapisano raport dobowy nr 41 drukarki " + printer);
        // stop runs in the same directory and therefore reads the same config and port as the
        // server.
        run(dir, "stop").waitFor(30, TimeUnit.SECONDS);
        assertTrue(server.waitFor(20, TimeUnit.SECONDS));

        // A count of 1 for hash 40 proves the earlier row was not duplicated; a count of 0 for X-7
        // proves the report without a register was skipped.
        assertEquals(1, count(db, printer + "-40"));
        assertEquals(1, count(db, printer + "-41"));
        assertEquals(0, count(db, printer + "X-7"));
        FiscalDailyReport saved = FiscalDailyReport.findByCopyHash(db.getConnection(), printer + "-41", true);
        DataRecord row = DbUtil.querySingle(db.getConnection(), "select * from EKopiaRapFiskalny where RaportId = :id",
                DbUtil.paramList("id", saved.getRaportId()), null, true);
        assertEquals(posId, row.getInt("KasaId"));
        // 150 and 5388.10 are the values written by addNovitusReport, so these asserts check that
        // the totals were copied over unchanged.
        assertEquals(150, row.getInt("IloscParagonow"));
        assertEquals(0, new java.math.BigDecimal("5388.10").compareTo(row.getDecimal("SumaSprzedazyBrutto")));
        assertTrue(Files.readString(dir.resolve("fpserver.0.log"))
                .contains("Raport dobowy nr 7 pominięty: brak kasy drukarki " + printer + "X w bazie wykazowej"));
        cleanUp(db, printer);
    }

    @Test
    void eachIntervalImportsOnlyReportsNotSavedBefore() throws Exception {
        ConnectionFactory db = database();
        String printer = "S" + System.nanoTime() % 10000000000L;
        DbUtil.execute(db.getConnection(), "insert into Pos (Name, IsActive, ExternalId) values ('Kasa 1', 1, :ext)",
                DbUtil.paramList("ext", printer), "", true);
        addNovitusReport(db, printer, 1);
        DatabaseConfig config = databaseConfig("galnolix");
        // The scheduler runs its loop on its own thread, and the task is added after that thread
        // has started.
        TaskScheduler scheduler = new TaskScheduler(LoggerFactory.getRootLogger());
        Thread thread = new Thread(scheduler);
        thread.start();
        // The same DatabaseConfig object is passed both to the task factory and to the schedule.
        scheduler.addTask(new ImportSchedule(LoggerFactory.getRootLogger(), 1,
                ImportTaskFactory.createImportTask(config, LoggerFactory.getRootLogger(), AppContext.getDictionaryLookup(),
                        config), config));
        // Report 2 is added only after report 1 has arrived, so it must be picked up by a later
        // run of the task.
        waitFor(() -> count(db, printer + "-1") == 1);
        addNovitusReport(db, printer, 2);
        waitFor(() -> count(db, printer + "-2") == 1);
        // The pause lets further runs happen, so counts that stay at 1 show that reports already
        // saved are not imported again.
        Thread.sleep(2500);
        scheduler.stop();
        thread.join(10000);
        // stop() must end the scheduler's loop within the 10 s join.
        assertFalse(thread.isAlive());
        assertEquals(1, count(db, printer + "-1"));
        assertEquals(1, count(db, printer + "-2"));
        cleanUp(db, printer);
    }

    private static ConnectionFactory database() throws Exception {
        ConnectionFactory db = TestDb.factory("getdate", "EKopiaRapFiskalny", "Pos");
        // The schema script is split at a semicolon followed by whitespace and a newline; chunks
        // that hold only -- comment lines are skipped rather than executed.
        for (String sql : Files.readString(Path.of("stubs/novitus/schema.sql")).split(";\\s*\n"))
            if (!sql.replaceAll("(?m)^--.*$", "").isBlank())
                DbUtil.executeStatement(db.getConnection(), sql, "", true);
        return db;
    }

    private static void addNovitusReport(ConnectionFactory db, String printer, int number) {
        java.util.ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("NrUnikatowy", printer));
        params.add(DbUtil.param("Nr", number));
        params.add(DbUtil.param("Skrot", printer + "-" + number));
        // All reports share the same date and totals and differ only in printer id, number and
        // hash; the hash printer-number is the key that count and cleanUp look for.
        DbUtil.execute(db.getConnection(), "insert into NovitusRaportDobowy (NrUnikatowy, DataRaportu, NrRaportuDobowego,"
                + " IloscParagonow, SumaSprzedazyBrutto, SumaPTU, NazwaWaluty, SkrotZDanychZKopiiElektronicznej)"
                + " values (:NrUnikatowy, '2026-12-09 22:07:00', :Nr, 150, 5388.10, 640.07, 'PLN', :Skrot)",
                params, "", true);
    }

    private static int count(ConnectionFactory db, String hash) {
        return DbUtil.querySingle(db.getConnection(), "select count(*) as Ile from EKopiaRapFiskalny"
                + " where SkrotZDanychZKopiiElektronicznej = :h", DbUtil.paramList("h", hash), null, true).getInt("Ile");
    }

    private static void cleanUp(ConnectionFactory db, String printer) {
        // The LIKE prefix also removes rows for printer+"X", the printer that has no register.
        DbUtil.execute(db.getConnection(), "delete from NovitusRaportDobowy where NrUnikatowy like :p",
                DbUtil.paramList("p", printer + "%"), "", true);
        DbUtil.execute(db.getConnection(), "delete from EKopiaRapFiskalny where SkrotZDanychZKopiiElektronicznej like :p",
                DbUtil.paramList("p", printer + "%"), "", true);
        DbUtil.execute(db.getConnection(), "delete from Pos where ExternalId = :p", DbUtil.paramList("p", printer), "", true);
    }

    /**
     * Builds the in-process config for the Database section with the given user, using the same
     * URL and password as writeConfig.
     */
    private static DatabaseConfig databaseConfig(String user) {
        DatabaseConfig config = new DatabaseConfig();
        config.drivers = "org.mariadb.jdbc.Driver";
        config.connectString = TestDb.URL;
        config.userName = user;
        config.password = "galnolix";
        return config;
    }

    private static void writeConfig(Path dir, int port, String listUser) throws Exception {
        // EventLogFile is a base path, and the tests read the log as fpserver.0.log next to it;
        // DailyReportImportIntervalMinutes=1 sets how often the server imports.
        StringBuilder conf = new StringBuilder("[LocalResources]\nEventLogFile=" + dir.resolve("fpserver")
                + "\nEventLoggingLevel=INFO\n\n[Application]\nServerPortNumber=" + port
                + "\nDailyReportImportIntervalMinutes=1\n");
        // All three database sections point at the same test URL, and only [Database] takes
        // listUser, which lets one test blank that user alone.
        for (String section : new String[] { "DatabaseReceipt", "Database", "NovitusDatabase" })
            conf.append("\n[").append(section).append("]\nDrivers=org.mariadb.jdbc.Driver\nConnectString=")
                    .append(TestDb.URL).append("\nUserName=").append(section.equals("Database") ? listUser : "galnolix")
                    .append("\nPassword=galnolix\n");
        Files.writeString(dir.resolve("fpserver.conf"), conf, StandardCharsets.UTF_8);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static Process run(Path dir, String command) throws Exception {
        return run(dir, command, dir.toFile());
    }

    private static Process run(Path outDir, String command, File workDir) throws Exception {
        // Starts the java binary of the running JVM with the test classpath; stderr is merged into
        // stdout, which goes to <command>.out in outDir, and the working directory decides which
        // fpserver.conf is used.
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), MAIN, command).directory(workDir).redirectErrorStream(true)
                .redirectOutput(outDir.resolve(command + ".out").toFile()).start();
    }

    private static String output(Path dir) throws Exception {
        // Only the output of the start command is read here.
        return Files.readString(dir.resolve("start.out"));
    }

    private static void waitForLog(Path dir, String text) throws Exception {
        Path log = dir.resolve("fpserver.0.log");
        // The existence check comes first because readString would throw while the server has not
        // yet created the log.
        waitFor(() -> Files.exists(log) && Files.readString(log).contains(text));
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Polls up to 300 times at 100 ms, about 30 s; the final assertTrue re-checks, so a
        // timeout fails the test instead of passing silently.
        for (int i = 0; i < 300 && !check.ok(); i++)
            Thread.sleep(100);
        assertTrue(check.ok());
    }
}
