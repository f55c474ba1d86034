/*
 * Builds and drives the main window: the constructor sizes and centres a fixed frame, fills its
 * centre with either a green promotional panel or a red configuration-mode banner, adds a
 * three-menu bar and loads icons. Closing the window does nothing by itself; the close adapter and
 * the menu listeners call back into exitApp and importData here, or open the database dialog.
 * importData runs the file import on a worker thread while a progress dialog is shown, then
 * reports success or the failure message. Settings, logger, data store and driver are reached only
 * through ExchangeApp.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import unnamed.ExchangeException;
import unnamed.ContentPanel;

/**
 * Okno główne aplikacji
 */
public class MainFrame
        extends JFrame {

    /**
     * Built once when the class loads, so the title text and version are read a single time and
     * shared by every frame.
     */
    private static final String windowTitle = ExchangeApp.getAppTitle() + "  -  ver. " + ExchangeApp.getVersion();
    //******************************************************************************************************************
    // Dane składowe
    //******************************************************************************************************************

    // Kontekst okna głównego
    ExchangeApp app = null;
    // Logo tytułowe
    JLabel logoLabel = new JLabel();

    //******************************************************************************************************************
    // Konstruktory
    //******************************************************************************************************************
    /**
     * Konstruktor
     *
     * @param app instancja jedynej aplikacji
     * @param configMode czy okno w trybie konfiguracji
     */
    public MainFrame(ExchangeApp app,
            boolean configMode) {
        // The title must go to the JFrame constructor, so it comes from the static field; app is
        // not yet assigned at this point.
        super(windowTitle);
        this.app = app;
        //  Parametry
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setResizable(false);
        // The frame is centred by halving the spare screen space on each axis; on a 1920 by 1080
        // screen, x = (1920 - 460) / 2 = 730 and y = (1080 - 280) / 2 = 400.
        Dimension frameSize = new Dimension(460, 280);
        // Rozmiary ekranu
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Wyśrodkuj okno na ekranie
        setBounds(
                (screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2,
                frameSize.width,
                frameSize.height);

        //  Listener na zamknięcie okna
        addWindowListener(new WindowCloseAdapter(this));

        // Konfiguracja lub promocja?
        if (!configMode) {
            // configMode picks the centre panel: false shows the promotional panel with logo and
            // site link, true the red configuration-mode banner.
            buildPromoPanel();
        } else {
            buildConfigPanel();
        }
        // The menu bar is the same in both modes. loadIcons runs after it and logs failures
        // through app.getLogger(), which ExchangeApp.start creates before it builds this frame.
        buildMenuBar();

        // Główne ikony
        loadIcons();
    }

    //******************************************************************************************************************
    // Metody publiczne
    //******************************************************************************************************************
    
    /**
     * Pokaż okno z pytaniem tak/nie
     *
     * @param title tytuł
     * @param message treść pytania
     * @return czy tak
     */
    public boolean askYesNo(String title,
            String message) {
        // showOptionDialog returns the index of the chosen button, so only the first, Tak-labelled
        // option gives true; the second option or closing the dialog (CLOSED_OPTION, -1) gives
        // false.
        return 0 == JOptionPane.showOptionDialog(
                this,
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                new String[]{Messages.getInstance().getString("ServiceDataExchangeMainFrame.Tak"),
                    Messages.getInstance().getString("ServiceDataExchangeMainFrame.Nie")},
                null);
    }

    /**
     * Pokaż komunikat informacyjny
     *
     * @param message treść komunikatu
     */
    public void showInfo(String message) {
        // Shown centred on this frame with the default information icon; importData uses it for
        // both the finished note and error messages.
        JOptionPane.showMessageDialog(this, message);
    }

    //******************************************************************************************************************
    // Metody prywatne
    //******************************************************************************************************************
    /**
     * Załaduj ikonki gui
     */
    private void loadIcons() {
        // 1. Ikona główna programu
        try {
            // 1. Windows Icon
            URL iconURL = getClass().getResource("/pl/com/galnolix/storechainserver/main/pyramid.png");
            // 1.1. Generuj ikonę
            ImageIcon icon = new ImageIcon(iconURL);
            // 1.2. Ustaw ikonę
            setIconImage(icon.getImage());
            // 2. Windows Logo Icon
            URL imageURL = getClass().getResource("/pl/com/galnolix/storechainserver/main/galnolix.png");
            // In configuration mode logoLabel is never added to a panel, so this image appears
            // only on the promotional panel.
            ImageIcon image = new ImageIcon(imageURL);
            logoLabel.setIcon(image);
        } catch (Throwable ex) {
            // Any Throwable is caught, including a failure caused by a resource path that
            // getResource cannot find; the remaining icon steps are skipped and frame construction
            // goes on.
            app.getLogger().log(Level.SEVERE, "Nie mo\u017cna za\u0142adowa\u0107 ikony aplikacji", ex);
        }

    }

    /**
     * Buduje menu
     */
    private void buildMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        // Plik
        JMenu menuFile = new JMenu();
        menuFile.setText(Messages.getInstance().getString("ServiceDataExchangeMainFrame.Plik"));
        JMenuItem itemFileClose = new JMenuItem();
        itemFileClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
        itemFileClose.setText(Messages.getInstance().getString("ServiceDataExchangeMainFrame.Zakoncz"));
        itemFileClose.addActionListener(new ExitAction(this));
        menuFile.add(itemFileClose);
        menuBar.add(menuFile);
        // Import
        JMenu menuImport = new JMenu();
        menuImport.setText(Messages.getInstance().getString("ServiceDataExchangeMainFrame.Import"));
        JMenuItem itemFileOpen = new JMenuItem();
        itemFileOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_MASK));
        itemFileOpen.setText(Messages.getInstance().getString("ServiceDataExchangeMainFrame.Wybierz_plik_danych"));
        itemFileOpen.addActionListener(new ImportAction(this));
        menuImport.add(itemFileOpen);
        menuBar.add(menuImport);
        // Konfiguracja
        JMenu menuConfig = new JMenu();
        menuConfig.setText(Messages.getInstance().getString("ServiceDataExchangeMainFrame.Konfiguracja"));
        JMenuItem dbSetup = new JMenuItem();
        dbSetup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.ALT_MASK));
        dbSetup.setText(Messages.getInstance().getString("ServiceDataExchangeMainFrame.Baza_Pc_Market"));
        dbSetup.addActionListener(new DbSetupAction(this));
        menuConfig.add(dbSetup);
        menuBar.add(menuConfig);
        // Ustaw
        setJMenuBar(menuBar);
    }

    /**
     * Zakończ pracę aplikacji
     */
    final void exitApp() {
        // 1. Zakończyć program?
        if (!app.getSettings().isAskOnAppEnd()
                || askYesNo(Messages.getInstance().getString("ServiceDataExchangeMainFrame.Pytanie"),
                        Messages.getInstance().getString("ServiceDataExchangeMainFrame.Czy_zamknac_aplikacje"))) {
            // 2. Zakończ
            app.shutdown();
            // 3. Pa-pa
            System.exit(0);
        }
    }

    /**
     * Buduje panel promocyjny
     */
    private void buildPromoPanel() {
        // 1. Panel
        ContentPanel centerPanel = new ContentPanel();
        // Typ układu
        centerPanel.setLayout(new GridBagLayout());
        // Kolory panelu
        centerPanel.setBackground(new Color(228, 254, 184));
        centerPanel.setBorderColor(new Color(108, 160, 25));
        // 2. Tytuł
        JLabel titleLabel = new JLabel("<html>www.galnolix.com.pl</html>");
        // Kolory
        logoLabel.setOpaque(false);
        titleLabel.setOpaque(false);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20f));
        // The hand cursor together with SiteLinkListener, which receives the frame and the label,
        // makes the title behave as a clickable link.
        titleLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // 2.2. Listener, by po kliknięciu otwierał przeglądarkę www
        titleLabel.addMouseListener(new SiteLinkListener(this, titleLabel));
        // 1.3.1. Obszar logo
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The negative top inset of 50 pixels shifts the logo upward in its grid cell, leaving
        // room for the title placed in row 1 below it.
        gridBagConstraints.insets = new Insets(-50, 10, 10, 10);
        centerPanel.add(logoLabel, gridBagConstraints);
        // 1.3.2. Obszar tytułu
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            // The title is added only when the platform can open a browser; otherwise the panel
            // shows the logo alone and the label keeps its listener without being displayed.
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = 1;
            centerPanel.add(titleLabel, gridBagConstraints);
        }
        // Umieść centralny panel w ramie
        getContentPane().add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Buduje panel konfiguracyjny
     */
    private void buildConfigPanel() {
        // 1. Panel
        ContentPanel centerPanel = new ContentPanel();
        // Typ układu
        centerPanel.setLayout(new GridBagLayout());
        // Kolory panelu
        centerPanel.setBackground(new Color(192, 0, 0));
        centerPanel.setBorderColor(new Color(64, 0, 0));
        // 2. Tytuł
        JLabel titleLabel = new JLabel(Messages.getInstance().getString("ServiceDataExchangeMainFrame.Tryb_Konfiguracji"));
        // A 30-point bold white title on the dark red background sets this banner apart from the
        // green promotional panel.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 30f));
        titleLabel.setOpaque(false);
        titleLabel.setForeground(Color.WHITE);
        // 2.1. Obszar tytułu
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Default constraints place the single label in the middle of its grid cell, which centres
        // it in the panel.
        centerPanel.add(titleLabel, gridBagConstraints);
        // Umieść centralny panel w ramie
        getContentPane().add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Importuje dane z pliku
     */
    final void importData() {
        // Katalog roboczy użytkownika
        String dir = System.getProperty("user.dir");
        // Wybór pliku z GUI
        JFileChooser chooser = new JFileChooser(dir);
        // Weź plik
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Work starts only on an approved selection; cancelling the chooser leaves the
            // database untouched. configureDbMode runs on every import, re-reading DbSet and, for
            // Pcm72Sklep, connecting a new driver and data store that the importer then receives;
            // an unrecognised DbSet throws ServerStartException, whose message is shown.
            try {
                // Ustaw tryb pracy bazy danych
                ExchangeApp.getInstance().configureDbMode();
                // Utwórz obiekt importu
                StoreChainExchange it = new StoreChainExchange(ExchangeApp.getInstance().getDataStore(), ExchangeApp.getInstance().getDbDriver());
                //  Pokaż pasek postępu
                ProgressDialog dialog = new ProgressDialog(this);
                // The runner gets the absolute path of the chosen file and the progress dialog,
                // and is executed by the worker thread while this thread shows the dialog.
                TaskRunner taskRunner = new TaskRunner(it, chooser.getSelectedFile().getAbsolutePath(), dialog);
                //  Uruchom w osobnym wątku
                Thread thread = new Thread(taskRunner);
                //  Start wątku
                thread.start();
                //  Pokaż GUI progress
                dialog.showProgress();
                //  Błąd?
                if (taskRunner.error != null) {
                    // Reading taskRunner.error after showProgress relies on that call returning
                    // only once the worker has finished; a stored error is rethrown so its message
                    // is shown instead of the success note.
                    throw taskRunner.error;
                }
                //  Info o zakończeniu
                showInfo(Messages.getInstance().getString("ServiceDataExchangeMainFrame.Import_zakonczony"));
            } catch (ExchangeException e) {
                //  Błąd
                showInfo(e.getMessage());
            } catch (Throwable e) {
                //  Błąd
                showInfo(e.getMessage());
            }
        }
    }
}
