/*
 * Runs the emergency data-exchange central application inside this JVM on a real display and
 * drives its Swing window and its import engine. The tests run in the order fixed by @Order. start
 * seeds shops 211 and 212, registers 2101 to 2103, a unit, a product with stock 20 and a shop
 * rule, writes the configuration file, launches main and waits for the MainFrame. stop removes the
 * central-shop Konfig row and the products, disposes the frame and shuts the application down.
 * Tests either click through dialogs with click, answer and waitWindow, or call the import
 * directly through run, then search the written answer file with answerFile and has. dir, conf and
 * frame are static and shared, so later tests work on the same database rows and directory as
 * earlier ones.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.storechainserver.main.ExchangeApp;
import pl.com.galnolix.storechainserver.main.MainFrame;
import pl.com.galnolix.storechainserver.main.ServiceDataExchangeInfoAnt;
import pl.com.galnolix.storechainserver.main.ServiceDataExchangeMainEntry;
import pl.com.galnolix.storechainserver.main.StoreChainExchange;

/**
 * Awaryjna wymiana danych - centrala: okno programu (ServiceDataExchangeMainEntry, w tym procesie; ekran Xvfb),
 * import pliku danych sklepu z plikiem odpowiedzi, ustawienia bazy, informacja dla Anta.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExchangeAppTest {

    /**
     * Static, so all tests share one directory; answer files written by one import stay there for
     * the later tests.
     */
    @TempDir
    static File dir;
    static File conf;
    static JFrame frame;

    @BeforeAll
    static void start() throws Exception {
        // Skips every test of the class when there is no display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "potrzebny ekran (Xvfb)");
        DbConnection c = TestDb.factory("getdate", "stock", "Konfig", "Uzytkownik", "kasa", "repl", "cloud", "exchange").getConnection();
        // Each id range is cleared before it is inserted. Document positions and texts for
        // warehouse 21001 go before Dok itself. Register 2103 belongs to warehouse 21002 and is
        // paired with shop 211 in the warehouse-mismatch check. CENTRAL deletes the
        // CentralaDlaMiniMarketa row before the last statement inserts it again with shop 21011.
        for (String sql : new String[] {"delete from Magazyn where MagId between 21000 and 21999",
                "insert into Magazyn (MagId, Nazwa, Numer) values (21001, 'Magazyn Kraków', 211), (21002, 'Magazyn Gdańsk', 212)",
                "delete from Kontrahent where KontrId between 21000 and 21999",
                "insert into Kontrahent (KontrId, Nazwa, Miasto, Aktywny) values (21011, 'Sklep Kraków', 'Kraków', 1), (21012, 'Sklep Gdańsk', 'Gdańsk', 1)",
                "delete from Sklep where SklepId between 21000 and 21999",
                "insert into Sklep (SklepId, MagId, NrSklepu, Rola) values (21011, 21001, 211, 1), (21012, 21002, 212, 1)",
                "delete from Kasa where KasaId between 21000 and 21999", "delete from KasPar where KasaId between 21000 and 21999",
                "insert into Kasa (KasaId, MagId, Numer, Nazwa, Aktywny) values (21021, 21001, 2101, 'Kasa Kraków', 1),"
                        + " (21022, 21002, 2102, 'Kasa Gdańsk', 1), (21023, 21002, 2103, 'Kasa Gdańsk 2', 1)",
                "delete from JM where JMId between 21000 and 21999", "insert into JM (JMId, Nazwa, Precyzja) values (21001, 'szt21', 0)",
                "delete from PozDok where DokId in (select DokId from Dok where MagId = 21001)",
                "delete from TekstDok where DokId in (select DokId from Dok where MagId = 21001)", "delete from Dok where MagId = 21001",
                "delete from DokKasa where KasaId = 21021", "delete from Paragon where KasaId = 21021",
                "delete from Towar where TowId between 21000 and 21999", "delete from Istw where TowId between 21000 and 21999",
                "insert into Towar (TowId, Kod, Nazwa, CenaEw, CenaDet, Stawka, Aktywny, Zmiana) values (21101, '5900000021101', 'Kawa 21', 40, 59.99, 23, 1, '2026-12-01')",
                "insert into Istw (TowId, MagId, StanMag, CenaMag) values (21101, 21001, 20, 40)", CENTRAL,
                "delete from RegulaSklep where RegulaId = 21201", "delete from Regula where RegulaId = 21201",
                "insert into Regula (RegulaId, Nazwa, Typ, Zmiana) values (21201, 'Reguła 21', 1, getdate())",
                "insert into RegulaSklep (RegulaId, SklepId) values (21201, 21011)",
                "insert into Konfig (ParGrupa, ParNazwa, ParWartosc) values ('Firma', 'CentralaDlaMiniMarketa', '21011')"}) {
            DbUtil.execute(c, sql, DbUtil.newParams(), "", false);
        }
        c.close();
        conf = new File(dir, "exchange.conf");
        // The file sets MutexPort 61602, DbSet Pcm72Sklep, AskOnAppEnd=1 and the test database;
        // windowAsksBeforeClosing expects the closing question on exit.
        Files.writeString(conf.toPath(), "[LocalResources]\nEventLogFile=" + new File(dir, "exchange.log") + "\nMutexPort=61602\n"
                + "[Application]\nDbSet=Pcm72Sklep\nAskOnAppEnd=1\n[Database]\nDrivers=org.mariadb.jdbc.Driver\nConnectString=" + TestDb.URL
                + "\nUserName=galnolix\nPassword=galnolix\n", StandardCharsets.UTF_8);
        // main is called in this process, and waitWindow then polls up to 30 s for the main window
        // to show.
        ServiceDataExchangeMainEntry.main(new String[] {conf.getPath()});
        frame = (JFrame) waitWindow(w -> w instanceof MainFrame);
    }

    /** Zamówienia wewnętrzne ze sklepu: sklep centrali minimarketu. */
    static final String CENTRAL = "delete from Konfig where ParGrupa = 'Firma' and ParNazwa = 'CentralaDlaMiniMarketa'";

    @AfterAll
    static void stop() throws Exception {
        // Opens a connection with no schema list, only to delete the rows set up in start.
        DbConnection c = TestDb.factory().getConnection();
        for (String sql : new String[] {CENTRAL, "delete from Towar where TowId between 21000 and 21999"})
            DbUtil.executeStatement(c, sql, "", false);
        c.close();
        // frame stays null when start was skipped or failed before the window showed, and then the
        // Swing shutdown is skipped.
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
            ExchangeApp.getInstance().shutdown();
        }
    }

    @Test
    @Order(1)
    void windowAsksBeforeClosing() throws Exception {
        // The title must start with the emergency-exchange prefix followed by the version, and the
        // close button must do nothing by itself.
        assertTrue(frame.getTitle().startsWith("Awaryjna wymiana danych - centrala  -  ver. "));
        assertEquals(JFrame.DO_NOTHING_ON_CLOSE, frame.getDefaultCloseOperation());
        // zamknięcie okna i Plik > Zakończ pytają; "Nie" zostawia program
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        // answer waits for the message box, returns its text and presses Nie, so the window must
        // stay open.
        assertEquals("Czy zamknąć aplikację?", answer("Nie"));
        click(frame, "Zakończ");
        assertEquals("Czy zamknąć aplikację?", answer("Nie"));
        assertTrue(frame.isShowing());
        // odnośnik do strony, gdy system umie otworzyć przeglądarkę
        JLabel link = ServerAppTest.find(frame, JLabel.class, l -> String.valueOf(l.getText()).contains("www."));
        assertEquals(java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE), link != null);
        // localconf: panel trybu konfiguracji
        MainFrame[] config = new MainFrame[1];
        // A second MainFrame built with true must show the configuration-mode label; it is built
        // and disposed on the event thread.
        SwingUtilities.invokeAndWait(() -> config[0] = new MainFrame(ExchangeApp.getInstance(), true));
        assertNotNull(ServerAppTest.find(config[0], JLabel.class, l -> "Tryb konfiguracji".equals(l.getText())));
        SwingUtilities.invokeAndWait(config[0]::dispose);
    }

    @Test
    @Order(2)
    void importWritesAnswerFileWithCatalogues() throws Exception {
        // The data file is for register 2101 in shop 211.
        File data = shopFile("shop211.xml", 2101, 211);
        click(frame, "Wybierz plik danych");
        // Waits for a window that holds a file chooser, then selects the file and approves it on
        // the event thread.
        JFileChooser chooser = ServerAppTest.find(waitWindow(w -> ServerAppTest.find(w, JFileChooser.class, x -> true) != null), JFileChooser.class, x -> true);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(data);
            chooser.approveSelection();
        });
        List<String> messages = new ArrayList<>();
        // Presses OK on each message until the last one read is Import zakończony; the collected
        // texts appear in a later failure message. If that text never shows, waitWindow fails
        // after 30 s.
        do {
            messages.add(answer("OK"));
        } while (!messages.get(messages.size() - 1).equals("Import zakończony"));
        // Exactly one file may start with this prefix in dir.
        List<DataRecord> answer = answerFile("central2shop_2101_");
        assertEquals("RetDataExchangeParams", answer.get(0).getString("Description"));
        // The answer must carry register 21021, shop warehouse 21001 and unit 21001;
        // RetShop2CentralDataParams is checked by description only, because its field is null.
        assertTrue(has(answer, "SendPos", "KasaId", 21021) && has(answer, "SendShopInfo", "MagId", 21001) && has(answer, "SendUnitName", "JMId", 21001));
        assertTrue(has(answer, "RetShop2CentralDataParams", null, 0), messages.toString());
        // reguła rabatowa sklepu to nie klient
        assertFalse(answer.stream().anyMatch(r -> r.getString("Description").equals("SendCustomer") && r.getRecord("TransmittedData").hasValue("RegulaId")));
    }

    @Test
    @Order(3)
    void importChecks() throws Exception {
        // drugi sklep; kasa z magazynem innym niż magazyn sklepu; plik, który nie jest plikiem danych sklepu
        run(shopFile("shop212.xml", 2102, 212));
        // Shop 212's answer file must carry its own warehouse 21002.
        assertTrue(has(answerFile("central2shop_2102_"), "SendShopInfo", "MagId", 21002));
        // Register 2103 belongs to warehouse 21002, but shop 211 uses 21001, so the import fails
        // with the mismatch message.
        assertTrue(run(shopFile("mismatch.xml", 2103, 211)).contains("FAIL Niezgodne magazyny kasy i sklepu"));
        // A file whose root element is html is rejected, and the message names the element.
        File other = new File(dir, "other.xml");
        Files.writeString(other.toPath(), "<html><body>raport</body></html>");
        assertTrue(run(other).contains("FAIL Plik " + other + " nie jest plikiem wymiany danych: element html"));
        // A well-formed record with an unknown description is rejected by name.
        Files.writeString(other.toPath(), "<Record><Description>SendRaport</Description><LocalData type=\"STRUCT\"/><TransmittedData type=\"STRUCT\"/></Record>");
        assertTrue(run(other).contains("FAIL Nieznany rodzaj danych w pliku wymiany: SendRaport"));
    }

    @Test
    @Order(4)
    void importSavesShopDocuments() throws Exception {
        // dokumenty wysłane ze sklepu 211 (kasa 2101): każdy w tabelach centrali i z odpowiedzią Ret... w pliku dla sklepu
        String[] sends = {"SendReceipt", "SendReceiptRefund", "SendInvoice", "SendDomesticRelease", "SendExternalRelease", "SendExternalDelivery",
            "SendInventory", "SendZamowienieWewnetrzne", "SendMW"};
        // Writes to a separate docs directory, so that the prefix central2shop_2101_ finds only
        // this import's answer and not the file from importWritesAnswerFileWithCatalogues.
        new File(dir, "docs").mkdir();
        File data = shopFile("docs/docs211.xml", 2101, 211);
        // Appends one record per document after the parameter records. Each one takes the Params
        // of the JSON built by CashRegisterDocumentsTest.doc, with single quotes turned into
        // double quotes, as TransmittedData, and carries the Send name as its Description.
        try (java.io.OutputStream out = new java.io.FileOutputStream(data, true)) {
            for (int i = 0; i < sends.length; i++) {
                ResultMap root = new ResultMap();
                root.put("LocalData", new ResultMap());
                root.put("TransmittedData", ((DataRecord) RpcProtocol.fromJson(new org.json.JSONObject(CashRegisterDocumentsTest.doc(sends[i], i + 1,
                        "", "21101:2:59.99:23").replace('\'', '"')))).getRecord("Params"));
                new XmlContext().write(root, "<Description>" + sends[i] + "</Description>", "", out);
            }
        }
        String log = run(data);
        // The import log must end with DONE, so the last event reported cannot be a failure.
        assertTrue(log.endsWith("DONE\n"), log);
        DbConnection c = TestDb.factory().getConnection();
        // Each kind must leave exactly one Dok row with its docType in warehouse 21001. The stock
        // check that follows works out as 20 − 5 × 2 + 2 × 2 = 14; the inventory and the internal
        // order do not change it.
        for (PosDocumentKind kind : new PosDocumentKind[] {PosDocumentKind.Receipt, PosDocumentKind.ReceiptRefund, PosDocumentKind.Invoice,
            PosDocumentKind.DomesticRelease, PosDocumentKind.ExternalRelease, PosDocumentKind.ExternalDelivery, PosDocumentKind.Inventory,
            PosDocumentKind.InternalOrder, PosDocumentKind.WarehouseRelease}) {
            assertEquals(1, DbUtil.queryRecord(c, "select count(*) as Ile from Dok where MagId = 21001 and TypDok = " + kind.docType,
                    DbUtil.newParams(), null, false).getInt("Ile"), kind.name());
        }
        // stan 20: paragon, faktura, RW, WZ i MW po -2, zwrot i PZ po +2
        assertEquals(0, new java.math.BigDecimal(14).compareTo(DbUtil.queryRecord(c, "select StanMag from Istw where MagId = 21001 and TowId = 21101",
                DbUtil.newParams(), null, false).getDecimal("StanMag")));
        c.close();
        List<DataRecord> answer = answerFile("docs/central2shop_2101_");
        // Eight of the nine documents are checked for a Ret reply in the answer file; the invoice
        // is not among them.
        for (String ret : new String[] {"RetSendReceipt", "RetSendReceiptRefund", "RetSendDomesticRelease", "RetSendExternalRelease",
            "RetSendExternalDelivery", "RetSendInventory", "RetSendZamowienieWewnetrzne", "RetSendMW"}) {
            assertTrue(has(answer, ret, null, 0), ret);
        }
    }

    @Test
    @Order(5)
    void databaseSettingsAreSaved() throws Exception {
        // The settings dialog is recognised by a text field showing the current user galnolix.
        click(frame, "Baza Pc-Market");
        Window db = waitWindow(w -> w != frame && ServerAppTest.find(w, JTextField.class, t -> "galnolix".equals(t.getText())) != null);
        // JPasswordField extends JTextField, so it is excluded to get the user-name field rather
        // than the password field.
        JTextField user = ServerAppTest.find(db, JTextField.class, t -> !(t instanceof JPasswordField) && "galnolix".equals(t.getText()));
        SwingUtilities.invokeAndWait(() -> user.setText("exch21"));
        // Waits up to 5 s for the dialog to close before reading the configuration file.
        click(db, "Zapisz");
        for (int i = 0; i < 50 && db.isShowing(); i++)
            Thread.sleep(100);
        assertTrue(Files.readString(conf.toPath()).contains("UserName=exch21"));
    }

    @Test
    @Order(6)
    void antInfo() throws Exception {
        File out = new File(dir, "info.xml");
        // Writes the Ant project file; the version must equal ExchangeApp.getVersion() and
        // ProductionDate must be eight digits.
        ServiceDataExchangeInfoAnt.main(new String[] {out.getPath()});
        String xml = Files.readString(out.toPath());
        assertTrue(xml.matches("(?s)<project>.*<property name=\"ProductionDate\" value=\"\\d{8}\"/>.*"
                + "<property name=\"ApplicationVersion\" value=\"" + ExchangeApp.getVersion() + "\"/>.*</project>"), xml);
    }

    /** Plik danych sklepu: parametry wymiany (kasa, sklep) i czasy importu. */
    private static File shopFile(String name, int printer, int shop) throws Exception {
        // Writes two records: Shop2CentralDataParams with StockSync set, and DataExchangeParams
        // with the register and shop numbers.
        File file = new File(dir, name);
        Files.writeString(file.toPath(), "<Record>\n<Description>Shop2CentralDataParams</Description>\n<LocalData type=\"STRUCT\"/>\n"
                + "<TransmittedData type=\"STRUCT\"><CzasyImportu type=\"STRUCT\"><StockSync type=\"BOOLEAN\">true</StockSync></CzasyImportu>"
                + "</TransmittedData>\n</Record>\n<Record>\n<Description>DataExchangeParams</Description>\n<LocalData type=\"STRUCT\"/>\n"
                + "<TransmittedData type=\"STRUCT\"><PrinterNumber type=\"INTEGER\">" + printer + "</PrinterNumber>"
                + "<ShopNumber type=\"INTEGER\">" + shop + "</ShopNumber><ImportCommentsOld type=\"BOOLEAN\">false</ImportCommentsOld>"
                + "</TransmittedData>\n</Record>\n", StandardCharsets.UTF_8);
        return file;
    }

    /** Import bez okna postępu: kroki i wynik zgłoszone monitorowi. */
    private static String run(File file) {
        // The database mode is set before every direct import. Monitor events are collected as
        // STEP, FAIL and DONE lines, which the tests search in the returned text.
        ExchangeApp.getInstance().configureDbMode();
        StringBuilder log = new StringBuilder();
        new StoreChainExchange(ExchangeApp.getInstance().getDataStore(), ExchangeApp.getInstance().getDbDriver()).run(file.getPath(), new TaskMonitor() {
            public void step(String message) { log.append("STEP ").append(message).append('\n'); }
            public void fail(String error) { log.append("FAIL ").append(error).append('\n'); }
            public void done() { log.append("DONE\n"); }
        });
        return log.toString();
    }

    /** Rekordy pliku odpowiedzi (jedyny plik o tym początku nazwy) odczytane tak jak plik danych sklepu. */
    private static List<DataRecord> answerFile(String prefix) throws Exception {
        // prefix may contain a subdirectory. Files in its parent are matched by the last name
        // part, and exactly one must match. PosDataFetcher reads the records the same way as a
        // shop data file.
        File base = new File(dir, prefix);
        File[] files = base.getParentFile().listFiles((d, n) -> n.startsWith(base.getName()));
        assertEquals(1, files.length);
        ResultCursor c = new PosDataFetcher(files[0].getPath()).fetchData();
        List<DataRecord> records = new ArrayList<>();
        while (c.next())
            records.add(c.current());
        return records;
    }

    private static boolean has(List<DataRecord> records, String description, String field, int value) {
        // Matches the description, and when field is not null also the int in TransmittedData. The
        // boxed value is compared with equals, so a missing value never matches.
        return records.stream().anyMatch(r -> r.getString("Description").equals(description)
                && (field == null || Integer.valueOf(value).equals(r.getRecord("TransmittedData").getInt(field))));
    }

    /** Odpowiedź w oknie komunikatu (np. "Nie", "OK"); wynik - treść komunikatu. */
    private static String answer(String button) throws Exception {
        // Takes the first showing window that holds a JOptionPane and reads its message before
        // pressing the button.
        Window w = waitWindow(x -> ServerAppTest.find(x, JOptionPane.class, p -> true) != null);
        String message = String.valueOf(ServerAppTest.find(w, JOptionPane.class, p -> true).getMessage());
        click(w, button);
        // Waits up to 5 s for the box to close, so the next waitWindow cannot find this same box
        // again.
        for (int i = 0; i < 50 && w.isShowing(); i++)
            Thread.sleep(100);
        return message;
    }

    private static void click(java.awt.Component c, String text) {
        // Buttons are matched by their exact text. The click is queued with invokeLater, so the
        // test thread is not held while a modal dialog opened by the click is showing.
        AbstractButton b = ServerAppTest.find(c, AbstractButton.class, x -> text.equals(x.getText()));
        assertNotNull(b, text);
        SwingUtilities.invokeLater(b::doClick);
    }

    private static Window waitWindow(Predicate<Window> p) throws InterruptedException {
        // Polls every 100 ms, up to 300 times (30 s), for a showing window that matches. If none
        // appears the test fails, and the null return is never reached.
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && p.test(w))
                    return w;
            Thread.sleep(100);
        }
        fail("brak okna");
        return null;
    }
}
