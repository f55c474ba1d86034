package pl.com.galnolix.storechainserver.main;

import eu.galnolix.verupdate.launcher.JLauncherInfoAnt;

import java.util.logging.Level;

import javax.swing.JOptionPane;

import unnamed.CommandNames;
import unnamed.ConfigFactory;
import unnamed.ConfigStore;
import unnamed.DateTimeValue;
import unnamed.ConnectionInfo;
import unnamed.ConnectionInfoReader;
import unnamed.DbController;
import unnamed.DbControllerFactory;
import unnamed.DictionaryLookup;
import unnamed.AppLogger;
import unnamed.BufferConfig;
import unnamed.ConnectionMode;
import unnamed.DocumentService;
import unnamed.LogInitException;
import unnamed.LoggerFactory;
import unnamed.ServerStartException;
import unnamed.PortMutex;

/**
 * Klasa techniczna dla okna głównego systemu
 *
 */
public class ExchangeApp {
    //******************************************************************************************************************
    // Dane statyczne
    //******************************************************************************************************************

    /** Klawiatura skrótów */
    private static pl.com.galnolix.keyboard.KeyboardHandler keyboardHandler = null;
    /**
     * This stays null until start() runs, so getInstance() returns null before then.
     */
    private static ExchangeApp instance = null;

    /** Blokada wielokrotnego uruchomienia */
    private static PortMutex portLock = null;
    /** Tytuł programu */
    private static String title = null;
    /** Tryb konfiguracji */
    private static boolean configMode = false;
    //******************************************************************************************************************
    // Dane składowe
    //******************************************************************************************************************

    /** Parametry programu */
    private ApplicationConfig settings = null;
    /** Magazyn parametrów programu */
    private ConfigStore config = null;

    /** Magazyn zasobów lokalnych */
    private ConfigProvider paramStore = null;
    /** Instancja Data Store */
    private DocumentService dataStore = null;
    /** Sterownik do bazy danych */
    private DbController dbDriver = null;
    /** Pamięć podręczna słowników */
    private DictionaryLookup storeCache = null;
    /** Log zdarzeń */
    private AppLogger logger = null;
    /** Okno główne */
    private MainFrame mainFrame = null;

    //******************************************************************************************************************
    // Dostęp statyczny
    //******************************************************************************************************************
    public static ExchangeApp getInstance() {
        return instance;
    }

    /**
     * Zwraca informację o wersji z launchera
     *
     * @return informacja o wersji
     */
    public static DateTimeValue getLauncherInfo() {
        return JLauncherInfoAnt.getBuildDate();
    }

    /**
     * Zwraca dokładny numer wersji oprogramowania
     *
     * @return wersja oprogramowania
     */
    public static String getVersion() {
        return JLauncherInfoAnt.getVersion().getVersionText();
    }

    /**
     * Tytuł okna aplikacji
     *
     * @return tytuł okna aplikacji
     */
    public static String getAppTitle() {
        // Set once on the first call. MainFrame reads it in a static field, so it is fixed when
        // that class loads.
        if (title == null) {
            title = "Awaryjna wymiana danych - centrala";
        }
        return title;
    }

    /**
     * Startuje program
     *
     * @param configPath ścieżka dostępu do konfiguracji
     * @param showConfig czy wyświetlić okno główne
     * @param inConfigMode czy startować w trybie konfiguracji
     * @throws ServerStartException
     */
    public static void start(String configPath,
            boolean showConfig,
            boolean inConfigMode) throws ServerStartException {
        //Stwórz instancję singletona
        instance = new ExchangeApp();
        // Tryb konfiguracji
        configMode = inConfigMode;
        // Inicjuj konfigurację
        instance.initConfig(configPath);
        // Monitor na lokalny zasób Mutex - filtr aby nie uruchomić 2 programów na jednym serwerze
        if (!instance.acquireInstanceLock()) {
            // The logger does not exist yet, so this failure is only shown to the user and never
            // logged.
            instance.showMessage("B\u0142\u0105d kontroli uruchomienia aplikacji",
                    "<Html>Aplikacja Awaryjna Wymiana Danych jest ju\u017c uruchomiona, lub wyst\u0105pi\u0142 konflikt port\u00f3w</Html>");
            // The message is empty; the user has already seen the reason in the dialog above.
            throw new ServerStartException("");
        }
        // Inicjuj log zdarzeń
        instance.initLogger();
        // Inicjuj GUI (mainFrame)
        if (showConfig) {
            // The window is built only after the logger exists, because loadIcons logs through
            // app.getLogger().
            instance.showConfigWindow();
        }
    }

    //******************************************************************************************************************
    // Metody publiczne
    //******************************************************************************************************************
    /**
     * Zwalnia zasoby i loguje koniec pracy
     */
    public void shutdown() {
        // Zwolnij port blokady
        if (portLock != null) {
            // portLock is static and stays null if start() never got as far as
            // acquireInstanceLock.
            portLock.unlock();
        }
        // Loguj koniec
        if (logger != null) {
            // logger is null when start() failed before initLogger, and then nothing is logged.
            logger.log(Level.INFO,
                    "Koniec pracy, "
                    + "Awaryjna Wymiana Danych "
                    + "wersja: " + ExchangeApp.getVersion());
        }
    }

    /**
     * Zasób konfiguracji
     *
     * @return zasób konfiguracji
     */
    public ApplicationConfig getSettings() {
        return settings;
    }

    /**
     * Logger
     *
     * @return logger
     */
    public AppLogger getLogger() {
        return logger;
    }

    /**
     * Zasób danych
     *
     * @return zasób danych
     */
    public DocumentService getDataStore() {
        return dataStore;
    }

    /**
     * Driver do bazy danych
     *
     * @return driver do bazy danych
     */
    public DbController getDbDriver() {
        return dbDriver;
    }

    /**
     * Wyświetl komunikat
     *
     * @param title tytuł okna
     * @param message tekst komunikatu
     */
    public void showMessage(String title,
            String message) {
        // Always shown as an error dialog with no parent window, whatever the message is.
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Wyświetl komunikat o błędzie
     *
     * @param title tytuł okna
     * @param message tekst komunikatu
     * @param exception wyjątek źródłowy
     */
    public void showError(String title,
            String message,
            Exception exception) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    //******************************************************************************************************************
    // Metody prywatne
    //******************************************************************************************************************
    /**
     *
     * @return czy udało się uzyskać dostęp
     */
    private boolean acquireInstanceLock() {
        // The port comes from LocalResources/MutexPort, 0 when the key is absent. Two copies
        // reading the same value compete for the same lock.
        portLock = PortMutex.forPort(
                config.getInt("LocalResources",
                        "MutexPort",
                        0));
        try {
            portLock.lock();
            return true;
        } catch (Exception ex) {
            // Any failure to lock, of any kind, is treated as another copy running or a port
            // conflict, as the start() message says.
            return false;
        }
    }

    public DictionaryLookup getStoreCache() {
        // Fetched once and then reused. If getConnection() returns null, it is asked again on the
        // next call.
        if (storeCache == null) {
            storeCache = CommandNames.getConnection();
        }
        return storeCache;
    }

    /**
     * Ustawia tryb pracy bazy danych
     *
     * @throws ServerStartException gdy nie udało się zainicjować
     */
    public void configureDbMode() throws ServerStartException {
        // Pobierz DbSet - tryb pracy bazy danych
        ConfigStore config = instance.config;
        ApplicationType appType = null;
        // With no DbSet key the value is "None". That name is matched like any other value below.
        String dbSet = config.getStringOrDefault(
                "Application",
                "DbSet",
                ApplicationType.None.name());
        // Przeiteruj przez wszystkie enumy trybów bazy danych
        for (ApplicationType p : ApplicationType.values()) {
            String n = p.name();
            // Jeśli nazwa obecnego enuma bazy danych jest taka sama jak pobrana to ustaw i kończ pętlę
            if (n.compareToIgnoreCase(dbSet) == 0) {
                appType = p;
                break;
            }
        }
        // Jeśli appType jest puste to rzuć wyjątek
        if (appType == null) {
            // The raw DbSet text goes into the message, so a typo is visible as written.
            throw new ServerStartException("Nierozpoznany tryb pracy bazy danych programu. DbSet = " + dbSet);
        }
        // Ustaw tryb pracy
        switch (appType) {
            // Only Pcm72Sklep initializes the database. Any other recognized value leaves dbDriver
            // and dataStore as they were, which is null if they were never set. importData calls
            // this method on every import, so each import creates and connects a new driver.
            case Pcm72Sklep:
                initDatabase(false);
                break;
        }
    }

    /**
     * Order matters: config must exist before the lock reads its port, and paramStore must exist
     * before initLogger asks it for the log file path.
     */
    private void initConfig(String configPath) {
        // Inicjuj konfigurację
        config = ConfigFactory.openConfigWithUserPath(
                configPath,
                "LocalResources",
                "UserConfigPath"
        );
        // Inicjuj parametry
        settings = new ApplicationConfig(config);
        // Settings are loaded here, before any logger exists; they receive their logger later, in
        // initLogger.
        settings.reload();
        // Zasoby lokalne
        paramStore = new LocalResourceStore(config);
    }

    private void initLogger() throws ServerStartException {
        // paramStore.getText() supplies the log file from LocalResources/EventLogFile. A missing
        // key raises ServerStartException, which is handled by the second catch. The size
        // arguments are fixed at 1024*1024 = 1048576 and 32 rather than read from configuration.
        try {
            // Pobierz z konfiguracji poziom szczegółowości loga
            String level = config.getStringOrDefault("LocalResources", "EventLoggingLevel", Level.FINER.getName());
            Level the_level;
            // A name or number that Level.parse rejects falls back to INFO, not to the FINER
            // default used when the key is absent.
            try {
                // Spróbuj przypisać
                the_level = Level.parse(level);
            } catch (IllegalArgumentException ex) {
                // Nieznany poziom - użyj INFO
                the_level = Level.INFO;
            }
            // Inicjuj log
            logger = LoggerFactory.createLogger(
                    "pl.com.galnolix.pcpos.log",
                    paramStore.getText(),
                    1024*1024,
                    32,
                    the_level);
            // Zaloguj start
            logger.log(Level.INFO,
                    "Rozpocz\u0119cie pracy, "
                    + "Awaryjna Wymiana Danych "
                    + "wersja: " + ExchangeApp.getVersion());
            logger.log(Level.INFO, "Wersja JVM: " + System.getProperty("java.version"));
            logger.log(Level.INFO, "System operacyjny: " + System.getProperty("os.name") + " " + System.getProperty("os.arch"));
            // Ustaw logger
            settings.setLogger(logger);
        } catch (LogInitException eX) {
            // printStackTrace writes to stderr because no logger is available on this path.
            eX.printStackTrace();
            showError("B\u0142\u0105d inicjalizacji logu zdarze\u0144",
                    eX.getMessage(),
                    eX);
            throw new ServerStartException("B\u0142\u0105d inicjalizacji logu zdarze\u0144",
                    eX);
        } catch (ServerStartException eX) {
            // Both failure kinds are shown to the user first and then rethrown under the same
            // title, so start() fails after the dialog closes.
            eX.printStackTrace();
            showError("B\u0142\u0105d inicjalizacji logu zdarze\u0144",
                    eX.getMessage(),
                    eX);
            throw new ServerStartException("B\u0142\u0105d inicjalizacji logu zdarze\u0144",
                    eX);
        }
    }

    /**
     * configMode picks the red configuration panel or the promotional panel in MainFrame.
     */
    private void showConfigWindow() {
        // Okno główne
        mainFrame = new MainFrame(this, configMode);
        //Wyświetl GUI
        mainFrame.setVisible(true);
    }

    /**
     * Inicjuje bazę danych. Ustawia driver oraz buforowane źródło danych.
     *
     * @param readOnly czy tylko do odczytu - true=tylko do odczytu
     * @throws ServerStartException gdy nie zainicjowano
     */
    private void initDatabase(boolean readOnly) throws ServerStartException {
        // Any exception in the block below is shown and wrapped. dbDriver may already be assigned
        // and connected when a later step fails.
        try {
            // Wczytaj parametry bazy danych z konfiguracji
            ConnectionInfo connectionInfo = ConnectionInfoReader.read(
                    config, "Database");
            // Inicjuj driver do bazy
            dbDriver = DbControllerFactory.create(
                    connectionInfo.driverClassName,
                    connectionInfo.serverName,
                    connectionInfo.userName,
                    connectionInfo.databaseName,
                    connectionInfo.password,
                    logger,
                    getStoreCache(),
                    readOnly,
                    settings.isShowShopAbbrevName(),
                    settings.isMergeStockData());
            // Inicjuj nowe połączenie do bazy danych
            dbDriver.connect();
            // Czy kasować LOTY!?
            boolean lotAutoClearFifo = (instance.config.getInt(
                    "Application",
                    "IsLotAutoClearFifo",
                    1) == 1);
            // Czy wyszukiwać najnowszą partię wg kodu towaru?
            boolean searchNewestLot = (instance.config.getInt(
                    "Application",
                    "SzukajNajnowszejPartiiWgKoduTowaru",
                    0) == 1);
            // Bufor
            BufferConfig config = new BufferConfig();
            // From here config is the local BufferConfig, which shadows the field. The two flags
            // above were read through instance.config for that reason.
            config.workMode = ConnectionMode.Online;
            config.driverClassName = connectionInfo.driverClassName;
            config.databaseName = connectionInfo.databaseName;
            config.serverName = connectionInfo.serverName;
            config.userName = connectionInfo.userName;
            config.logger = logger;
            config.independentPricesForShops = settings.isIndependentPricesForShops();
            config.active = true;
            config.writeCopyToParagon = settings.isWriteCopyToParagon();
            config.printStockQuantity = settings.isPrintStockQuantity();
            config.readOperatorsForShop = settings.isReadOperatorsForShop();
            config.alwaysEnabled = settings.isAlwaysEnabled();
            // lotAutoClearFifo is on unless Application/IsLotAutoClearFifo holds a value other
            // than 1. searchNewestLot is on only when SzukajNajnowszejPartiiWgKoduTowaru is
            // exactly 1.
            config.lotAutoClearFifo = lotAutoClearFifo;
            config.searchNewestLotByProductCode = searchNewestLot;
            config.independentPricesForCountries = settings.isIndependentPricesForCountries();
            config.autoMpToMw = settings.isAutoMpToMw();
            config.wFlagHandling = settings.isWFlagHandling();
            config.internalReturnPriceMode = settings.getInternalReturnPriceMode();
            config.onlyRegularCustomersForFranchise = settings.isOnlyRegularCustomersForFranchise();
            config.newParagonWriteMode = settings.isNewParagonWriteMode();
            config.importMMDaysBefore = settings.getImportMMDaysBefore();
            // dataStore is assigned last, so it keeps its previous value if any earlier step
            // throws.
            dataStore = new DocumentService(config);
            dataStore.setAutoRecalc(true);
        } catch (Exception ex) {
            showError("B\u0142\u0105d inicjalizacji bazy danych", ex.getMessage(), ex);
            throw new ServerStartException("B\u0142\u0105d inicjalizacji bazy danych", ex);
        }
    }
}
