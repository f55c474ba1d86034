/*
 * Drives the status panel program in this JVM against one server process shared by the whole
 * class. The server is started once with the status service on, after StatusServiceTest has seeded
 * its data and marked POS 22003 with a printer error. Tests run in @Order sequence, and each one
 * opens the program through open with its own conf lines. @AfterEach shuts down the registered
 * modules and disposes every window. The tile helpers look up tiles through the module's record
 * and tile maps, and shown means the tile is currently a child of the tile panel. Without a screen
 * the whole class is skipped.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Panel statusu ScStatus od startu programu (ScStatusMain) na działającym serwerze z usługą statusu:
 * kafelki i ich stan, filtr, widoki i sortowanie, konfiguracja, klawisze akcji. Potrzebny ekran (Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StatusMonitorTest {

    /**
     * Static so the one temporary directory holds the server's files and scstatus.conf for every
     * test.
     */
    @TempDir
    static File dir;
    static ServerRunner server;
    static File conf;
    /**
     * The frame and module fields are per test, because JUnit creates a new test instance for each
     * method by default.
     */
    ScStatusFrame frame;
    StatusModule module;

    @BeforeAll
    static void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "potrzebny ekran (Xvfb)");
        StatusServiceTest.data();
        // Port 61321 for the status server, which makes 61320 its mutex port.
        server = ServerRunner.start(dir, 61321, "Pcm72Sklep", StatusServiceTest.STATUS_ON);
        StatusServiceTest.posError(server, 22003, "Błąd drukarki fiskalnej");
        conf = new File(dir, "scstatus.conf");
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /** Start programu z plikiem konfiguracji (serwer testu i wiersze extra) */
    void open(String extra) throws Exception {
        // open rewrites scstatus.conf from scratch, so defaults saved by one test do not reach the
        // next. The 600-second refresh interval is far longer than any wait here, so the change in
        // the first test comes from pressing F5.
        Files.writeString(conf.toPath(), "[ScsStatusPanel]\nStatusHostIp=127.0.0.1\nStatusHostPort=61321\nStatusUseJsonFormat=Y\n"
                + "RefreshIntervalSec=600\n" + extra, StandardCharsets.UTF_8);
        frame = ScStatusMain.open(conf.getAbsolutePath());
        module = (StatusModule) frame.uiEnvironment.getTabManager().getSelectedPage();
        // Waits until the tile for POS 22003 exists and the sorter is set, which most helpers and
        // assertions depend on.
        waitFor(() -> posTile(22003) != null && module.sorter != null, "kafelki kas");
    }

    @AfterEach
    void close() throws Exception {
        // Shuts down every module in the registry before disposing the windows on the event
        // thread, so nothing carries over into the next test.
        for (Shutdownable loader : Registry.getModules()) {
            loader.shutdown();
        }
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    @Order(1)
    void tilesShowTheStatusRefreshPicksUpAChangeAndAServerWithoutConnectionIsShown() throws Exception {
        // Adds a second server entry on port 61339, which the test expects to be unreachable; it
        // must show an error dialog and appear in the status text.
        open("[Servers]\nServerIp1=127.0.0.1\nServerPort1=61339\n");
        JDialog error = dialog("Błąd");
        assertTrue(find(error, JTextArea.class, t -> t.getText().contains("127.0.0.1:61339")) != null);
        click(error, "Zamknij");
        assertTrue(module.statusIndicator.getStatusText().contains("ScServer 127.0.0.1:61339"), module.statusIndicator.getStatusText());
        assertEquals(StatusLevel.ERROR, posTile(22003).getStatus());
        assertEquals(StatusLevel.OK, posTile(22001).getStatus());
        // Shop tiles reach their final state later than POS tiles, so their states are polled.
        waitFor(() -> shopTile(22002).getStatus() == StatusLevel.ERROR && shopTile(22001).getStatus() == StatusLevel.OK, "sklepy");
        assertNotNull(module.groupTiles.get("Grupa Północ"));

        // The new error for POS 22001 appears only after the F5 button on the status indicator is
        // pressed.
        StatusServiceTest.posError(server, 22001, "Brak papieru");
        click(module.statusIndicator, "F5");
        waitFor(() -> posTile(22001).getStatus() == StatusLevel.ERROR, "zmiana stanu kasy 22001 po odświeżeniu");
    }

    @Test
    @Order(2)
    void filterByCityAndSaveItAsTheDefault() throws Exception {
        open("[ScsStatusPanelFilter]\nPosTypes=Mini Market\nConnections=Połączona\n"); // wartości nieznane programowi są pomijane
        click(frame, "F7 Filtr");
        // The trailing space matters: dialog compares titles exactly, and "Filtr " is the filter
        // dialog, while "Filtr" at the later step is the separate dialog closed after saving.
        JDialog filter = dialog("Filtr ");
        SwingUtilities.invokeAndWait(() -> find(filter, JCheckBox.class, b -> b.getText().equals("Kraków")).setSelected(true));
        click(filter, "Ok");
        waitFor(() -> module.filterLabel.getText().equals("Miasta: Kraków"), "opis filtra");
        // With only Kraków selected, POS 22001 stays in the panel and POS 22003 is removed.
        assertTrue(shown(posTile(22001)) && !shown(posTile(22003)));

        click(frame, "F7 Filtr");
        click(dialog("Filtr "), "Zapisz domyślnie");
        click(dialog("Filtr"), "Zamknij");
        click(dialog("Filtr "), "Zamknij");
        assertTrue(Files.readString(conf.toPath()).contains("Cities=Kraków"));
    }

    @Test
    @Order(3)
    void viewsGroupsAndSortOrder() throws Exception {
        open("");
        // Index 1 shows only shop tiles. Back at index 0, clicking a group narrows the shops, and
        // clicking a shop shows only its POS tiles.
        SwingUtilities.invokeAndWait(() -> module.viewCombo.setSelectedIndex(1));
        assertTrue(shown(shopTile(22001)) && shown(shopTile(22002)) && !shown(posTile(22001)));
        SwingUtilities.invokeAndWait(() -> module.viewCombo.setSelectedIndex(0));
        SwingUtilities.invokeAndWait(() -> ((GroupTile) module.groupTiles.get("Grupa Północ")).doClick());
        assertTrue(shown(shopTile(22002)) && !shown(shopTile(22001)));
        SwingUtilities.invokeAndWait(() -> shopTile(22002).doClick());
        assertTrue(shown(posTile(22003)) && !shown(posTile(22001)));
        // Calling the listener directly with a null event goes back from the POS tiles to the shop
        // tiles of the group.
        SwingUtilities.invokeAndWait(() -> new ViewToggleListener(module).actionPerformed(null));
        assertTrue(shown(shopTile(22002)) && !shown(shopTile(22001)));

        SwingUtilities.invokeAndWait(() -> module.viewCombo.setSelectedIndex(2));
        click(frame, "Sortuj");
        JDialog sort = dialog("Sortowanie");
        click(sort, "Numer kasy");
        click(sort, "Malejąco");
        click(sort, "Zapisz domyślnie");
        click(sort, "Ok");
        // Descending by number means POS 22003 must come before 22001 in the tile panel's child
        // order, and the chosen order is saved in the conf as POS_NUMBER|DESC.
        waitFor(() -> module.sorter.getSortKey() == SortOrder.POS_NUMBER && index(posTile(22003)) >= 0
                && index(posTile(22003)) < index(posTile(22001)), "kasy malejąco wg numeru");
        assertTrue(Files.readString(conf.toPath()).contains("TilesDefaultPosSort=POS_NUMBER|DESC"));
    }

    @Test
    @Order(4)
    void configurationPagesAreSavedAndApplied() throws Exception {
        open("");
        click(frame, "Konfiguracja");
        JDialog config = dialog("Konfiguracja");
        JLabel timeDiff = find(config, JLabel.class, l -> l.getText().startsWith("Dozwolona różnica czasu"));
        Container row = timeDiff.getParent();
        // The field is taken as the component right after its label in the same parent, which
        // relies on the label-then-field order of the row.
        JTextField field = (JTextField) row.getComponent(Arrays.asList(row.getComponents()).indexOf(timeDiff) + 1);
        SwingUtilities.invokeAndWait(() -> field.setText("20"));
        // Picks the three-tab pane, then sets the first spinner on its second tab to a width of
        // 300.
        JTabbedPane tabs = find(config, JTabbedPane.class, t -> t.getTabCount() == 3);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        SwingUtilities.invokeAndWait(() -> find((Container) tabs.getSelectedComponent(), JSpinner.class, s -> true).setValue(300));
        click(config, "Zapisz");
        // Saving must close the dialog and resize POS tiles to a preferred width of 300 before the
        // conf is checked.
        waitFor(() -> !config.isDisplayable() && posTile(22001).getPreferredSize().width == 300, "szerokość kafelków kas");
        String saved = Files.readString(conf.toPath());
        assertTrue(saved.contains("ClientServerTimeDiffAllowedMinutes=20") && saved.contains("Width=300"), saved);
    }

    @Test
    @Order(5)
    void keyboardShortcutsOfTheActions() throws Exception {
        open("");
        // F6 opens sorting, F9 configuration and F7 the filter, and Esc closes each of them. Esc
        // on the main window asks a question that Enter confirms, which closes the program.
        key(KeyEvent.VK_F6);
        JDialog sort = dialog("Sortowanie");
        key(KeyEvent.VK_ESCAPE);
        waitFor(() -> !sort.isDisplayable(), "Esc zamyka sortowanie");
        key(KeyEvent.VK_F9);
        JDialog config = dialog("Konfiguracja");
        key(KeyEvent.VK_ESCAPE);
        waitFor(() -> !config.isDisplayable(), "Esc zamyka konfigurację");
        key(KeyEvent.VK_F7);
        JDialog filter = dialog("Filtr ");
        key(KeyEvent.VK_ESCAPE);
        waitFor(() -> !filter.isDisplayable(), "Esc zamyka filtr");
        key(KeyEvent.VK_ESCAPE);
        dialog("Pytanie");
        key(KeyEvent.VK_ENTER);
        waitFor(() -> !frame.isDisplayable(), "Esc i Enter zamykają program");
    }

    Tile posTile(int number) {
        // Loops over an array copy of the keys rather than the live key set. It returns null until
        // the record exists, which the wait in open relies on.
        for (Object key : module.posRecords.keySet().toArray()) {
            if (((PosRecord) module.posRecords.get(key)).getNumber() == number) {
                return (Tile) module.posTiles.get(key);
            }
        }
        return null;
    }

    Tile shopTile(int shopCode) {
        for (Object key : module.shopRecords.keySet().toArray()) {
            // Comparing through Integer.equals avoids unboxing, so a shop without a code does not
            // throw.
            if (Integer.valueOf(shopCode).equals(((ShopRecord) module.shopRecords.get(key)).getShopCode())) {
                return (Tile) module.shopTiles.get(key);
            }
        }
        return null;
    }

    /**
     * Gives -1 for a tile that is not a child of the tile panel, so shown means added to the
     * panel, not visible on screen.
     */
    int index(Component tile) {
        return Arrays.asList(module.tilePanel.getComponents()).indexOf(tile);
    }

    boolean shown(Component tile) {
        return index(tile) >= 0;
    }

    /**
     * Only a KEY_RELEASED event is sent, straight to the frame's keyboard handler. invokeLater
     * keeps a modal dialog opened by the key from blocking the test thread.
     */
    void key(int code) {
        SwingUtilities.invokeLater(() -> frame.getKeyboard().dispatchKeyEvent(
                new KeyEvent(frame, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * Checks up to 150 times every 100 ms, about 15 seconds, then asserts with the given
     * description.
     */
    static void waitFor(BooleanSupplier condition, String what) throws Exception {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    /** Widoczny dialog o tytule title */
    static JDialog dialog(String title) throws Exception {
        // A one-element array lets the lambda store the dialog it found, since a lambda cannot
        // assign a local variable.
        JDialog[] found = new JDialog[1];
        waitFor(() -> (found[0] = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()
                && title.equals(((JDialog) w).getTitle())).findFirst().orElse(null)) != null, "dialog " + title);
        Thread.sleep(300); // pokazane okno rejestruje swoje klawisze chwilę później
        return found[0];
    }

    /** Kliknięcie przycisku z tekstem zawierającym text (w wątku okna, bez czekania na dialog, który otworzy) */
    static void click(Container c, String text) throws Exception {
        // Only showing buttons count, and their text needs to contain the argument, so "F5"
        // matches a longer label. The 300 ms sleep gives the click time to run.
        AbstractButton button = find(c, AbstractButton.class, b -> b.isShowing() && b.getText() != null && b.getText().contains(text));
        assertNotNull(button, text);
        SwingUtilities.invokeLater(button::doClick);
        Thread.sleep(300);
    }

    /**
     * Unlike the search in ServerAppTest, only the children of c are checked, not c itself, and
     * JMenu popup items are not searched.
     */
    static <T> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
