/*
 * Checks the store-chain server end to end, mostly as a separate process started by ServerRunner:
 * startup log per database mode, the loyalty-resource rule of the database key, a stop request
 * from another process, the console client, the upgrade watcher and the Ant info file. The window
 * test and the second-start check run the program inside this JVM and skip themselves without a
 * screen. Each test uses its own ports and a fresh temporary directory, so server runs do not
 * share conf, log or mutex port. The helpers waitFor, waitWindow, click and find poll files and
 * walk Swing component trees. Clicks go through invokeLater so that modal dialogs do not block the
 * test thread.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.galnolix.verupdate.launcher.JLauncherInfoAnt;
import pl.com.galnolix.storechainserver.main.ScserverApplicationInfoAnt;
import pl.com.galnolix.storechainserver.main.ServerApp;
import pl.com.galnolix.storechainserver.main.StoreChainConsoleClientMainEntry;
import pl.com.galnolix.storechainserver.main.StoreChainServerMainEntry;

/** Serwer sieci sklepów: start w trybach bazy, zatrzymanie, okno, klient konsoli, informacja dla Anta. */
class ServerAppTest {

    /**
     * JUnit injects a new temporary directory for each test method, since the field is not static.
     */
    @TempDir
    File dir;

    @Test
    void startsWithTheHandlersOfEachModeAndRefusesASecondStart() throws Exception {
        TestDb.factory("getdate", "stock", "Konfig", "Uzytkownik");
        // Each row pairs a DbSet value with the resource list the server must report in its
        // listening line: none for None, two for Pcm72Sklep, three for Pcm72Konsola.
        String[][] modes = {{"None", "zasoby: []"}, {"Pcm72Sklep", "zasoby: [NovitusScServer, StoreChainServer]"},
            {"Pcm72Konsola", "zasoby: [NovitusScServer, RemoteDataSource, StoreChainServer]"}};
        for (String[] mode : modes) {
            // A subdirectory per mode gives each run its own scserver.conf and log, so one mode's
            // log cannot satisfy another mode's assertions.
            File modeDir = new File(dir, mode[0]);
            modeDir.mkdir();
            // Port 61501 means mutex port 61500, and closing the runner at the end of the try
            // sends the stop request.
            try (ServerRunner server = ServerRunner.start(modeDir, 61501, mode[0], "")) {
                assertTrue(server.listening(), mode[0]);
                assertTrue(server.log().contains("Rozpoczęcie pracy, Serwer sieci sklepów wersja: 7.2.47.0"));
                assertTrue(server.log().contains("nasłuchuje na porcie 61501, " + mode[1]), server.log());
                assertFalse(server.log().contains("password="), server.log()); // hasło bazy nie trafia do logu
                // The second start runs only once, while the None server still holds the mutex
                // port from the same conf.
                if (mode[0].equals("None")) {
                    assertEquals("Aplikacja SerwerSieciSklepów jest już uruchomiona, lub wystąpił konflikt portów",
                            secondStartMessage(server.conf));
                }
            }
        }
    }

    /** Zasób LoyaltySystem tylko z modułem PcPos7Lojal w kluczu bazy: 1, albo 2 z datą demo nie wcześniejszą niż dziś. */
    @Test
    void loyaltyHandlerFollowsTheModuleRuleOfTheKey() throws Exception {
        DbConnection db = TestDb.factory("getdate", "stock", "Konfig", "Uzytkownik").getConnection();
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        String yesterday = java.time.LocalDate.now().minusDays(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        // Rows are module value, demo date and expected presence: value 2 with today's demo date
        // gives LoyaltySystem, value 2 with yesterday's date does not, and the middle row puts a
        // date-like value in the module field with no demo date, which is neither 1 nor 2.
        String[][] keys = {{"2", today, "true"}, {"20991231", "", "false"}, {"2", yesterday, "false"}};
        try {
            for (String[] key : keys) {
                // Removes the previous case's rows first, so each start sees exactly one
                // PcPos7Lojal pair.
                DbUtil.executeStatement(db, "delete from Konfig where ParGrupa = '_ModulyDod'", "", false);
                DbUtil.executeStatement(db, "insert into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('_ModulyDod', 'PcPos7Lojal', '"
                        + key[0] + "'), ('_ModulyDod', 'PcPos7Lojal_DataDemo', '" + key[1] + "')", "", false);
                // The directory name joins the module value and demo date, for example "2"
                // followed by today's yyyyMMdd text, so every case gets a separate log.
                File keyDir = new File(dir, key[0] + key[1]);
                keyDir.mkdir();
                try (ServerRunner server = ServerRunner.start(keyDir, 61511, "Pcm72Sklep", "")) {
                    assertTrue(server.listening());
                    // The log is expected to name LoyaltySystem exactly when the third column says
                    // true.
                    assertEquals(Boolean.parseBoolean(key[2]), server.log().contains("LoyaltySystem"), server.log());
                }
            }
        } finally {
            // Removing the module rows in finally keeps later server starts from inheriting a
            // loyalty key even when an assertion fails.
            DbUtil.executeStatement(db, "delete from Konfig where ParGrupa = '_ModulyDod'", "", false);
            db.close();
        }
    }

    /** Drugi start na tym samym MutexPort: komunikat programu w oknie, potem odmowa startu. */
    private String secondStartMessage(File conf) throws Exception {
        // Without a display the assumption aborts this call, and the calling test ends as skipped
        // at that point.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "potrzebny ekran (Xvfb)");
        AtomicReference<Throwable> error = new AtomicReference<>();
        // ServerApp.start runs on its own thread because it blocks while its modal message is
        // open. Any throwable it raises is kept for the assertion below.
        Thread start = new Thread(() -> {
            try {
                ServerApp.start(conf.getAbsolutePath(), false, false, false);
            } catch (Throwable ex) {
                error.set(ex);
            }
        });
        start.start();
        JOptionPane pane = find(waitWindow(w -> find(w, JOptionPane.class, p -> true) != null), JOptionPane.class, p -> true);
        // Strips HTML tags so only the text is compared: "<html>abc</html>" becomes "abc".
        String message = pane.getMessage().toString().replaceAll("<[^>]+>", "");
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        // Waits at most five seconds; if the thread is still running, error is still empty and the
        // instance check fails.
        start.join(5000);
        assertInstanceOf(ServerStartException.class, error.get());
        return message;
    }

    @Test
    void stopRequestFromAnotherProcessEndsTheServer() throws Exception {
        // Not in try-with-resources, because the assertions must run after close has stopped the
        // process.
        ServerRunner server = ServerRunner.start(dir, 61503, "None", "");
        assertTrue(server.listening());
        // Close runs the stop command in another JVM and waits up to ten seconds for this process
        // to end.
        server.close();
        assertFalse(server.process.isAlive());
        assertFalse(server.listening());
        assertTrue(server.log().contains("Koniec pracy, SerwerSieciSklepow wersja: 7.2.47.0"), server.log());
    }

    @Test
    void consoleClientAppendsTheStockOfAProductToItsFile() throws Exception {
        DbConnection c = TestDb.factory("getdate", "stock", "Konfig", "Uzytkownik").getConnection();
        // Deletes come before the inserts so the seeding can rerun: one product with CenaDet 3.00
        // and Stawka 5, stock 20 and 4 in two warehouses, each linked to one shop.
        for (String s : new String[] {"delete from Towar where TowId = 14001", "delete from Istw where TowId = 14001",
            "delete from Magazyn where MagId in (141, 142)", "delete from Sklep where SklepId in (1401, 1402)",
            "delete from Kontrahent where KontrId in (1401, 1402)",
            "insert into Towar (TowId, Kod, Nazwa, CenaEw, CenaDet, Stawka) values (14001, '5901400000018', 'Mąka 1kg', 2.00, 3.00, 5)",
            "insert into Magazyn (MagId, Nazwa, Numer) values (141, 'Magazyn Nowy Sącz', 1), (142, 'Magazyn Gorlice', 2)",
            "insert into Istw (TowId, MagId, StanMag) values (14001, 141, 20), (14001, 142, 4)",
            "insert into Kontrahent (KontrId, Nazwa, Skrot, Miasto, Telefon, Aktywny) values"
                + " (1401, 'Sklep Nowy Sącz', 'NS', 'Nowy Sącz', null, 1), (1402, 'Sklep Gorlice', 'GO', 'Gorlice', null, 1)",
            "insert into Sklep (SklepId, MagId, NrSklepu) values (1401, 141, 41), (1402, 142, 42)"})
            DbUtil.executeStatement(c, s, "", false);
        c.close();
        try (ServerRunner server = ServerRunner.start(dir, 61505, "Pcm72Sklep", "")) {
            // The same request is sent once uncompressed and once with compression on, and both
            // must give the same result lines.
            for (String compressed : new String[] {"0", "1"}) {
                File data = new File(dir, "dane" + compressed + ".txt");
                // The client reads its request from this file and appends its answer to the same
                // file.
                Files.writeString(data.toPath(), "ServerIp:127.0.0.1\nServerPort:61505\nBarcode:5901400000018\nUseJsonFormat:1\n"
                        + "Compressed:" + compressed + "\n");
                StoreChainConsoleClientMainEntry.main(new String[] {data.getPath()});
                // ISO-8859-1 maps every byte to a character, so reading cannot fail whatever
                // encoding the client used for its output.
                String text = Files.readString(data.toPath(), StandardCharsets.ISO_8859_1);
                assertTrue(text.contains("Wynik:"), text);
                // Rows are shop id, price, stock and value: 3.150 is CenaDet 3.00 raised by 5
                // percent, and 20 × 3.15 gives 63.00, while the next row has 4 × 3.15 = 12.60.
                assertTrue(text.contains("<1401><3.150><20.00><63.00>"), text);
                assertTrue(text.contains("<1402><3.150><4.00><12.60>"), text);
            }
            // An unknown barcode must be answered with an Error line naming the code.
            File unknown = new File(dir, "brak.txt");
            Files.writeString(unknown.toPath(), "ServerIp:127.0.0.1\nServerPort:61505\nBarcode:0000\n");
            StoreChainConsoleClientMainEntry.main(new String[] {unknown.getPath()});
            assertTrue(Files.readString(unknown.toPath()).contains("Error:Brak towaru dla kodu: 0000"));
        }
    }

    @Test
    void upgradeWatcherEndsTheServerForAnotherVersionOnly() throws Exception {
        new File(dir, "ServiceRepl.exe").createNewFile();
        File jar = new File(dir, "upgradecentrala/scserver.jar");
        jar.getParentFile().mkdirs();
        // The first pass writes a jar whose version matches the running server, and the second
        // pass writes a different one. The second server starts on the same ports only after the
        // first was closed.
        for (String version : new String[] {"7.2.47.0", "7.2.48.0"}) {
            java.util.jar.Manifest m = new java.util.jar.Manifest();
            m.getMainAttributes().putValue("Manifest-Version", "1.0");
            m.getMainAttributes().putValue("Implementation-Version", version);
            // The stream is closed at once, so the jar holds only the manifest with
            // Implementation-Version.
            new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar), m).close();
            ServerRunner server = ServerRunner.start(dir, 61509, "None", "");
            if (version.equals("7.2.47.0")) {
                // read returns an empty string until the log file exists, so waitFor keeps polling
                // instead of failing.
                assertTrue(waitFor(() -> read(new File(dir, "scserver.log.0.log")).contains("w tej samej wersji co biezaca: 7.2.47.0")));
                assertTrue(server.process.isAlive());
                server.close();
                assertFalse(new File(dir, "upgrade.tmp").exists());
            } else {
                // With another version the server must end on its own within ten seconds, leaving
                // the jar path in upgrade.tmp.
                assertTrue(server.process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
                assertEquals(jar.getPath(), read(new File(dir, "upgrade.tmp")));
                assertTrue(server.log().contains("w innej wersji niz biezaca, czyli:7.2.48.0"));
                // Searching from the upgrade message onward checks that the end-of-work line was
                // logged after it.
                String upgrade = server.log().substring(server.log().indexOf("w innej wersji niz biezaca"));
                assertTrue(upgrade.contains("Koniec pracy, SerwerSieciSklepow wersja: 7.2.47.0"), upgrade);
            }
        }
    }

    @Test
    void antInfoWritesProductionDateAndVersion() throws Exception {
        File out = new File(dir, "info.xml");
        ScserverApplicationInfoAnt.main(new String[] {out.getPath()});
        String text = Files.readString(out.toPath());
        // The expected date is formatted from the same build date the launcher reports, as
        // yyyyMMdd.
        assertTrue(text.contains("<property name=\"ProductionDate\" value=\""
                + JLauncherInfoAnt.getBuildDate().formatDate("yyyyMMdd") + "\"/>"), text);
        assertTrue(text.contains("<property name=\"ApplicationVersion\" value=\"7.2.47.0\"/>"), text);
    }

    @Test
    void windowEditsParametersAndDatabaseShowsAboutAndAsksBeforeExit() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "potrzebny ekran (Xvfb)");
        File conf = new File(dir, "okno.conf");
        // AskOnAppEnd=1 makes Zakończ ask for confirmation, and the ports 61506 and 61507 differ
        // from those of every other test.
        Files.writeString(conf.toPath(), "[LocalResources]\nEventLogFile=" + new File(dir, "okno.log") + "\nMutexPort=61506\n"
                + "[Application]\nDbSet=None\nServerPortNumber=61507\nAskOnAppEnd=1\n");
        StoreChainServerMainEntry.main(new String[] {conf.getAbsolutePath()});
        Window frame = waitWindow(w -> w.isShowing() && find(w, AbstractButton.class, b -> "Parametry".equals(b.getText())) != null);
        try {
            click(frame, "Parametry");
            // The parameters window is recognised by a spinner still showing the configured port
            // 61507.
            Window params = waitWindow(w -> find(w, JSpinner.class, s -> Integer.valueOf(61507).equals(s.getValue())) != null);
            // Swing components are changed only on the event thread, so each setValue or setText
            // goes through invokeAndWait.
            SwingUtilities.invokeAndWait(() -> find(params, JSpinner.class, s -> Integer.valueOf(61507).equals(s.getValue())).setValue(61508));
            click(params, "Zapisz");
            // Saving may finish after the click returns, so the conf file is polled for the new
            // port.
            assertTrue(waitFor(() -> read(conf).contains("ServerPortNumber=61508")), read(conf));

            click(frame, "Baza Pc-Market");
            // The database window is the first showing window other than the main frame that has a
            // text field; the driver goes into the first field found.
            Window db = waitWindow(w -> w != frame && find(w, JTextField.class, t -> true) != null);
            SwingUtilities.invokeAndWait(() -> find(db, JTextField.class, t -> true).setText("org.mariadb.jdbc.Driver"));
            click(db, "Zapisz");
            assertTrue(waitFor(() -> read(conf).contains("Drivers=org.mariadb.jdbc.Driver")), read(conf));

            click(frame, "Informacje o programie");
            Window about = waitWindow(w -> find(w, JLabel.class, l -> String.valueOf(l.getText()).startsWith("Wersja Javy")) != null);
            assertNotNull(find(about, JLabel.class, l -> String.valueOf(l.getText()).equals("Wersja programu: 7.2.47.0")));
            assertNotNull(find(about, JLabel.class, l -> String.valueOf(l.getText()).equals("Wersja Javy: " + System.getProperty("java.version"))));
            SwingUtilities.invokeAndWait(about::dispose);

            // Answering Nie must keep the frame. The sleep gives a wrongly handled answer time to
            // close it before isShowing is checked.
            click(frame, "Zakończ");
            JOptionPane question = find(waitWindow(w -> find(w, JOptionPane.class, p -> true) != null), JOptionPane.class, p -> true);
            assertEquals("Czy zamknąć aplikację?", question.getMessage());
            click(SwingUtilities.getWindowAncestor(question), "Nie");
            Thread.sleep(300);
            assertTrue(frame.isShowing());
        } finally {
            // The finally block stops the in-process server and disposes the frame even when an
            // assertion fails, so later tests do not meet a leftover window.
            ServerApp.getInstance().shutdown();
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Any read error, such as a file not written yet, becomes an empty string so callers can keep
     * polling.
     */
    private static String read(File f) {
        try {
            return Files.readString(f.toPath());
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Checks up to 50 times with 100 ms sleeps, about five seconds, and returns the result of one
     * more check instead of failing.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        return condition.getAsBoolean();
    }

    /** Kliknięcie przycisku lub pozycji menu o tym napisie (w tle: okna modalne blokują wątek zdarzeń). */
    private static void click(Window w, String text) {
        AbstractButton b = find(w, AbstractButton.class, x -> text.equals(x.getText()));
        assertNotNull(b, text);
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Looks only at showing windows and retries 100 times every 100 ms, about ten seconds, before
     * failing the test.
     */
    private static Window waitWindow(Predicate<Window> p) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && p.test(w))
                    return w;
            Thread.sleep(100);
        }
        fail("brak okna");
        return null;
    }

    /**
     * Depth-first search that tests the component itself before its children. A JMenu is searched
     * through getMenuComponents, because its items sit in the popup menu rather than among the
     * JMenu's own children.
     */
    static <T> T find(Component c, Class<T> type, Predicate<T> p) {
        if (type.isInstance(c) && p.test(type.cast(c)))
            return type.cast(c);
        Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            T found = find(child, type, p);
            if (found != null)
                return found;
        }
        return null;
    }
}
