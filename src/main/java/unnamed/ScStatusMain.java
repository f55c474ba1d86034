/*
 * Starts the status panel. The configuration file is opened first, then resources and logging are
 * set up, and the frame is built and shown on the Swing event thread. The registry is loaded on
 * the calling thread between two invokeAndWait blocks, while a progress dialog started from the
 * frame is open. Then the status module gets icons, shortcuts, that dialog and a close listener
 * that logs and disposes the frame, and it opens as a tab.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import pl.com.galnolix.keyboard.KeyboardHandler;

/**
 * Start programu ScStatus (panel statusu komunikacji kas ze ScServerami): ScStatusMain [plik konfiguracji]
 * (domyślnie scstatus.conf). Wczytuje kasy, sklepy i grupy z usług statusu ScServerów i pokazuje je w oknie.
 */
public class ScStatusMain {

    public static void main(String[] args) throws Exception {
        // With no argument the file scstatus.conf is used; any arguments after the first are
        // ignored.
        open(args.length > 0 ? args[0] : "scstatus.conf");
    }

    /** Okno programu z modułem statusu kas; konfiguracja z pliku confFile */
    static ScStatusFrame open(String confFile) throws Exception {
        // Settings.open must come first, because the EventLogFile lookup just below reads the
        // configuration it loads.
        Settings.open(confFile);
        ResourceLoader.init("/pl/com/galnolix/resources/", 0);
        String logFile = Settings.getConfig().getString("LocalResources", "EventLogFile", "");
        // An empty EventLogFile gives a plain named logger; otherwise a file logger for that path
        // is created at INFO level.
        AppLogger logger = logFile.isEmpty() ? new AppLogger("pl.com.galnolix.scstatus")
                : LoggerFactory.createLogger("pl.com.galnolix.scstatus", logFile, 1000000, 3, Level.INFO);
        // The one-element array lets the lambda run on the event thread hand the frame back, since
        // a lambda cannot assign a local variable.
        ScStatusFrame[] frame = new ScStatusFrame[1];
        EventQueue.invokeAndWait(() -> {
            frame[0] = new ScStatusFrame(logger, new KeyboardHandler());
            // The UI environment is set right after construction so that the frame's close
            // listener can reach the tab manager.
            frame[0].uiEnvironment = new UiEnvironment("ScStatus", null, null, frame[0].getStatusBar());
            frame[0].refreshFrame();
            frame[0].setSize(1020, 740);
            frame[0].setLocationRelativeTo(null);
            frame[0].setVisible(true);
        });
        // The same progress dialog is passed to the status module below, so it outlives the
        // registry load.
        ProgressDialog progress = frame[0].beginProcessing("ScStatus", 100, false, false, true, true);
        progress.setMessage("Odczyt danych z ScServerów");
        // This runs outside the event thread, between the two invokeAndWait blocks, so the window
        // is already visible while data is read.
        Registry.getInstance().load();
        EventQueue.invokeAndWait(() -> {
            StatusModule module = new StatusModule(frame[0], IconId.CLOSE, IconId.CANCEL, IconId.SETTINGS, IconId.OK,
                    IconId.SORT, IconId.FILTER, IconId.BACK, Shortcuts.CLOSE, Shortcuts.CONFIG, Shortcuts.STATUS,
                    Shortcuts.SORT, Shortcuts.FILTER, Shortcuts.VIEW, new Font("Arial", Font.BOLD, 14), progress,
                    new CloseListener(frame[0], logger), frame[0].getStatusBar(), AuditSource.Pos, frame[0].getIcon());
            frame[0].openTab(module, true);
        });
        return frame[0];
    }

    /** Koniec pracy modułu: zamknięcie okna */
    private static class CloseListener implements ActionListener {

        private final ScStatusFrame frame;
        private final AppLogger logger;

        CloseListener(ScStatusFrame frame, AppLogger logger) {
            this.frame = frame;
            this.logger = logger;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            logger.log(Level.INFO, "Koniec pracy programu ScStatus");
            frame.dispose();
        }
    }
}
