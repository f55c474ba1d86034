/*
 * Starts, runs and stops a server process. `start` reads the configuration file, takes a
 * port-based single-instance lock and opens the event log. It then migrates legacy database
 * settings and resolves the base directory. Unless in configuration mode, it opens either the
 * cloud database or the local database named by DbSet, builds the TCP server with its handlers,
 * optionally starts a REST server over a connection pool, and finally shows the main window.
 * `startClient` instead runs a console client against the TCP port on 127.0.0.1. The static fields
 * `instance`, `server`, `httpServer`, `dbResource` and `instanceLock` carry the running state that
 * `shutdown` releases. The call order matters because each step reads what the previous ones set.
 */
package pl.com.galnolix.storechainserver.main;

import eu.galnolix.verupdate.launcher.JLauncherInfoAnt;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import pl.com.galnolix.keyboard.KeyboardHandler;
import pl.com.galnolix.pcm72.pcmrepl.ReplicationService;
import unnamed.ServerStartException;
import unnamed.ClientException;
import unnamed.DatabaseAccessor;
import unnamed.DbPoolConfig;
import unnamed.ConnectionInfo;
import unnamed.ConnectionInfoReader;
import unnamed.ConsoleClient;
import unnamed.DbConfig;
import unnamed.DbController;
import unnamed.DbControllerException;
import unnamed.DbControllerFactory;
import unnamed.DatabasePool;
import unnamed.DbPoolFactory;
import unnamed.AppLogger;
import unnamed.LogInitException;
import unnamed.LoggerFactory;
import unnamed.GlobalResources;
import unnamed.HandlerFactory;
import unnamed.PasswordCipher;
import unnamed.DocumentService;
import unnamed.BufferConfig;
import unnamed.RestDbPoolConfig;
import unnamed.PortMutex;
import unnamed.ErrorReporter;
import unnamed.ProtocolFactory;
import unnamed.ResourceHandle;
import unnamed.ResourceLoader;
import unnamed.RestServer;
import unnamed.RestServerConfig;
import unnamed.DictionaryLookup;
import unnamed.SecurityDefaults;
import unnamed.ConfigStore;
import unnamed.ConfigFactory;
import unnamed.TcpServer;
import unnamed.TcpServerConfig;
import unnamed.TcpServerFactory;
import unnamed.DateTimeValue;
import unnamed.ConnectionMode;

/**
 * One process-wide object, created anew by `start` or `startClient` and reached by static code
 * through `instance`.
 */
public class ServerApp {

    private static KeyboardHandler keyboard = null;
    /**
     * Null until `start` or `startClient` runs. `getServerName` and both REST pool builders read
     * settings through it, so it must be assigned before they run.
     */
    private static ServerApp instance = null;
    /**
     * Created and locked in `acquireInstanceLock` and held until `shutdown` unlocks it, so a
     * second copy using the same MutexPort fails to start.
     */
    private static PortMutex instanceLock = null;
    /**
     * Filled on the first `getServerName` call and returned as is afterwards, so later setting
     * changes are not seen.
     */
    private static String serverName = null;

    // Serwer tcp...
    private static TcpServer server;
    /**
     * Non-null means the REST server is already built. `startRestServer` then returns at once, and
     * the failure path in `start` sets it back to null after stopping it.
     */
    private static RestServer httpServer = null;
    /**
     * Connection pool handed to the REST server. It is filled by exactly one of
     * `startPcmRestResource` or `startCloudRestResource`, chosen by the cloud flag.
     */
    private static DatabasePool dbResource = null;

    /**
     * Set from the start argument, but `startServerThread` also switches it to true when the
     * controllers fail to start. `MainFrame2` is built afterwards and so receives that value.
     */
    private static boolean debugMode = false;  // Tryb konfiguracji
    /**
     * Directory part of the config path, keeping the trailing separator. For example,
     * "/srv/app/server.ini" gives "/srv/app/". upgrade.tmp and ServiceRepl.exe are looked for
     * here.
     */
    private String baseDir = "";
    /**
     * `baseDir` plus "upgradecentrala" and a separator, for example "/srv/app/upgradecentrala/".
     * It is empty until `resolveBaseDir` runs, and `startUpgradeCheck` does nothing while it is
     * empty.
     */
    String upgradeDir = "";
    String lastStatus = "";
    boolean flag = false;
    /**
     * `config`, `settings` and `settingsStore` are all set together in `loadConfig`, and `config`
     * and `settingsStore` both wrap `settings`.
     */
    private ApplicationConfig config = null;
    private ConfigStore settings = null;
    private ConfigProvider settingsStore = null;
    /**
     * Set only by `initDbServer`, so it stays null in cloud mode and when DbSet is None.
     */
    private DbController dbController = null;
    /**
     * Set by both `initCloudDb` and `initDbServer`. `startServerThread` registers the database,
     * extended, loyalty and status handlers only when it is non-null.
     */
    private DocumentService pcmDb = null;
    /**
     * Non-null only after `initCloudDb`. It switches `startServerThread` into cloud mode, where
     * UseUrl2 is read and the cloud handler replaces the replication handler.
     */
    private DatabaseAccessor cloudDb = null;
    /**
     * Created only for the Pcm72Konsola mode, through `initReplication`.
     */
    private ReplicationService replicator;
    /**
     * Filled lazily by `getSecurityConfig`, which only `initDbServer` calls. The status handler
     * reads this field directly, so it holds null there unless `initDbServer` ran first.
     */
    private DictionaryLookup securityConfig = null;

    private ResourceHandle unusedHandle = null;
    AppLogger logger = null;
    private MainFrame2 mainWindow = null;

    /**
     * `initl` must not be null, because `trim` is called on it. A blank value becomes "pl", "en"
     * in any case selects English, and anything else, such as "de", selects Polish.
     */
    public static void setLocale(String initl) {
        if (initl.trim().length() == 0) {
            initl = "pl";
        }

        // Ustalenie języka obsługi programu
        if (initl.equalsIgnoreCase("en")) {
            Locale.setDefault(Locale.ENGLISH);
        } else {
            Locale.setDefault(new Locale("pl"));
        }
    }

    /**
     * Returns null before `start` or `startClient` has run.
     */
    public static ServerApp getInstance() {
        return instance;
    }

    /**
     * Informacje o wersji
     */
    public static DateTimeValue getLauncherInfo() {
        return JLauncherInfoAnt.getVersionInfo();
    }

    /**
     * Wersja programu
     */
    public static String getVersion() {
        // Also written to the log at start and shutdown, and passed to `ReplicationService`.
        return JLauncherInfoAnt.getVersion().getVersionText();
    }

    /**
     * Nazwa serwera
     *
     * @return nazwa serwera z konfiguracji
     */
    public static String getServerName() {
        // Needs `instance` to be set with loaded settings. The built-in default name is used when
        // the key is absent, and the result is cached.
        if (serverName == null) {
            serverName = instance.settings.getString("Application", "ServerName", "Serwer Danych Sieci Sklepów");
        }
        return serverName;
    }

    /**
     * Inicjalizacja programu
     *
     * @param configFileName - nazwa konfiguracji
     * @param mainForm - czy program ma wyświetlić okno główne
     * @param bDebugMode - czy program ma zostać uruchomiony w trybie konfiguracji
     * @param b_cloud - czy połączenie do bazy centralnej
     */
    public static void start(String configFileName, boolean mainForm, boolean bDebugMode, boolean b_cloud) throws ServerStartException {
        // A fresh object replaces any earlier `instance`, and `debugMode` is taken from the
        // argument before any step can switch it.
        instance = new ServerApp();
        debugMode = bDebugMode;
        // Must run first, because `acquireInstanceLock` reads LocalResources/MutexPort from the
        // settings loaded here.
        instance.loadConfig(configFileName);
        // The lock is taken before the logger exists, so a failure here only shows a dialog and
        // throws a `ServerStartException` with an empty message.
        if (!instance.acquireInstanceLock()) {
            instance.showMessage("Błąd kontroli uruchomienia aplikacji",
                    "<Html>Aplikacja SerwerSieciSklepów jest już uruchomiona, lub wystąpił konflikt portów</Html>");
            throw new ServerStartException("");
        }
        // The logger must exist before `initConfig` and `resolveBaseDir`, because both log through
        // it.
        instance.initLogger();
        instance.initConfig();
        // Sets `baseDir` and `upgradeDir` before `startServerThread`, whose cloud and replication
        // handlers and upgrade check use them.
        instance.resolveBaseDir(configFileName);
        // In configuration mode no database, TCP server or REST server is started; only the window
        // opens if `mainForm` is set.
        if (!debugMode) {
            // The cloud flag bypasses DbSet entirely. Without it, `initDbMode` picks the local
            // database mode from the configuration.
            if (b_cloud) {
                instance.initCloudDb();
            } else {
                instance.initDbMode();
            }

            try {
                // The database must already be open here, because the handlers added inside need
                // `pcmDb`, `cloudDb`, `dbController` and `replicator`.
                instance.startServerThread(mainForm);
            } catch (Exception ex) {
                // Any failure while building or starting the TCP server is rewrapped with its
                // original message and cause.
                throw new ServerStartException(ex.getMessage(), ex);
            }

            // Usługa REST
            try {
                if (b_cloud) {
                    // The REST server runs only when ScsRestApi/Port is positive. The default of 0
                    // leaves it off, and both branches differ only in which database the pool
                    // points to.
                    int port = instance.settings.getInt("ScsRestApi", "Port", 0);
                    if (port > 0) {
                        instance.startCloudRestResource();
                        instance.startRestServer(port);
                    }
                } else {
                    int port = instance.settings.getInt("ScsRestApi", "Port", 0);
                    if (port > 0) {
                        instance.startPcmRestResource();
                        instance.startRestServer(port);
                    }
                }
            } catch (Exception ex) {
                // Wyłączenie resursu bazodanowego
                if (httpServer != null) {
                    // On a REST failure the partly built HTTP server and pool are released and
                    // nulled, so `shutdown` will not touch them again.
                    httpServer.stop();
                    httpServer = null;
                }

                if (dbResource != null) {
                    dbResource.close();
                    dbResource = null;
                }
                throw new ServerStartException(ex.getMessage(), ex);
            }
        }
        if (mainForm) {
            // Shown also in configuration mode and after a failed controller start, when
            // `debugMode` has been switched to true.
            instance.showMainWindow();
        }
    }

    /**
     * Start programu jako klienta konsoli
     *
     * @param configFileName - nazwa konfiguracji
     */
    public static void startClient(String configFileName) throws ServerStartException {
        // The console client path takes no instance lock and opens no log file. It reuses only the
        // configuration to find the port and the transport options.
        instance = new ServerApp();
        instance.loadConfig(configFileName);
        // Needed here because this path skips `initConfig`, which is where `start` reloads the
        // configuration.
        instance.config.reload();
        String host = "127.0.0.1";
        int port = instance.config.getServerPort();
        boolean bPakowanie = instance.config.isTransmissionCompressed();
        boolean bJson = instance.config.isUseJsonFormat();

        /**
         * Dane do szyfrowania komunikacji
         */
        String config = "";
        String configPass = "";
        String repo = "";
        String repoPass = "";

        try {
            config = instance.settings.getString("Authorization", "ClientCertificate", "");
            // Stored passwords are decrypted with the fixed key from `SecurityDefaults`. Any
            // `Throwable` during the four reads aborts the client start with the cause attached.
            configPass = PasswordCipher.decrypt(instance.settings.getString("Authorization", "ClientCertificatePassword", ""), SecurityDefaults.PASSWORD_KEY);
            repo = instance.settings.getString("Authorization", "TrustedRepository", "");
            repoPass = PasswordCipher.decrypt(instance.settings.getString("Authorization", "TrustedRepositoryPassword", ""), SecurityDefaults.PASSWORD_KEY);
        } catch (Throwable ex) {
            throw new ServerStartException("Blad podczas odczytu kluczy SSL: " + ex.getMessage(), ex);
        }

        try {
            // The secure client is used only when all four certificate values are non-empty; one
            // empty value falls back to the plain client. Only the plain client receives the
            // compression flag.
            if (config.length() > 0 && configPass.length() > 0 && repo.length() > 0 && repoPass.length() > 0) {
                ConsoleClient client = ConsoleClient.createSecure(host, port, null, bJson, config, configPass, repo, repoPass);
                client.run();
            } else {
                ConsoleClient client = ConsoleClient.create(host, port, null, bPakowanie, bJson);
                client.run();
            }
        } catch (ClientException ex) {
            throw new ServerStartException(ex.getMessage(), ex);
        }

    }

    /**
     * "Sprzątanie" programu
     */
    public void shutdown() {

        // Resources are released in order: TCP server, REST server, then the pool it was built on,
        // then the port lock and global resources, with the final log entry written last.
        if (server != null) {
            server.stop();
            server.close();
        }

        if (httpServer != null) {
            httpServer.stop();
        }

        if (dbResource != null) {
            dbResource.close();
        }

        // Releasing the port lets another copy of the program pass `acquireInstanceLock`.
        if (instanceLock != null) {
            instanceLock.unlock();
        }

        GlobalResources.shutdown();

        // The logger is null when `start` failed before `initLogger`, for example at the instance
        // lock.
        if (logger != null)  {
            logger.log(Level.INFO, "Koniec pracy, SerwerSieciSklepow wersja: " + getVersion());            
        }
    }

    public ApplicationConfig getConfig() {
        return config;
    }

    public AppLogger getLogger() {
        return logger;
    }

    public void showMessage(String caption, String mess) {
        JOptionPane.showMessageDialog(null, mess, caption, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the same error dialog as `showMessage`; only the caption and the message appear in it.
     */
    public void showError(String caption, String mess, Exception ex) {
        JOptionPane.showMessageDialog(null, mess, caption, JOptionPane.ERROR_MESSAGE);
    }

    // 
    // PRIVATE ---------------------------------------------------------------------------
    // 

    /**
     * Rezerwacja portu, aby nie uruchomić dwóch instancji programu
     *
     * @return czy aplikacja może ruszyć
     */
    private boolean acquireInstanceLock() {

        // Jedna instancja w systemie
        instanceLock = PortMutex.forPort(settings.getInt("LocalResources", "MutexPort", 0));
        try {
            // `lock` throws when the port cannot be reserved, for example because another instance
            // holds it. Any such exception maps to false.
            instanceLock.lock();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private DictionaryLookup getSecurityConfig() {
        // Created on first use and kept, so every later caller shares the same object.
        if (securityConfig == null) {
            securityConfig = SecurityDefaults.createSecurityConfig();
        }
        return securityConfig;
    }

    private void resolveBaseDir(String configPath) throws ServerStartException {

        // Splits on the platform separator. A bare name such as "server.ini" has none and ends
        // start with a `ServerStartException`.
        int sep = configPath.lastIndexOf(File.separator);
        if (sep > -1) {
            baseDir = configPath.substring(0, sep + 1);
            logger.log(Level.INFO, "Ustalony zostal katalog bazowy: " + baseDir);
            upgradeDir = baseDir + "upgradecentrala" + System.getProperty("file.separator");
            File file = new File(upgradeDir);

            if (!file.exists()) {   // Dodanie katalogu 
                // `File.mkdir` creates only this last directory, so `baseDir` itself must already
                // exist.
                file.mkdir();
                logger.log(Level.INFO, "Zalozony zostal katalog do upgradeu: " + upgradeDir);
            }
        } else {
            throw new ServerStartException("Nie mozna ustalic katalogu bazowego na podstawie: " + configPath);
        }
    }

    private void initDbMode() throws ServerStartException {

        ApplicationType dbMode = null;

        // Tryb pracy serwera bazy danych
        String db = settings.getString("Application", "DbSet", ApplicationType.None.name());

        // Szukanie w zapisanych wartościach trybu pracy
        for (ApplicationType e : ApplicationType.values()) {
            // The match ignores case, so a stored "pcm72konsola" selects `Pcm72Konsola`. A value
            // matching no constant aborts start.
            if (e.name().compareToIgnoreCase(db) == 0) {
                dbMode = e;
                break;
            }
        }
        if (dbMode == null) {
            throw new ServerStartException("Nierozpoznany tryb pracy bazy danych programu. DbSet = " + db);
        }

        switch (dbMode) {
            // Shop mode opens the database with `consoleMode` false. Console mode opens it with
            // `consoleMode` true and also builds the replicator; any other mode opens nothing.
            case Pcm72Sklep:
                initDbServer(false);
                break;
            case Pcm72Konsola:
                initDbServer(true);
                initReplication();
                break;
            default:
                break;
        }
    }

    private void loadConfig(String configFileName) {
        // Every later step reads these settings, so both `start` and `startClient` call this
        // first.
        settings = ConfigFactory.openConfigWithUserPath(configFileName, "LocalResources", "UserConfigPath");
        config = new ApplicationConfig(settings);
        settingsStore = new LocalResourceStore(settings);
    }

    private void initLogger() throws ServerStartException {
        try {

            // Plikowy log
            String sLevel = settings.getString("LocalResources", "EventLoggingLevel", "FINER");
            // INFO is the fallback when the stored text is not a level `Level.parse` accepts. When
            // the key is absent, the text "FINER" is used.
            Level logLevel = Level.INFO;
            try {
                logLevel = Level.parse(sLevel);
            } catch (IllegalArgumentException ilex) {
            }

            // The configured log file size is in megabytes and is turned into bytes in int
            // arithmetic: 10 gives 10 × 1024 × 1024 = 10485760, while values of 2048 or more
            // overflow int.
            logger = LoggerFactory.createLogger("pl.com.galnolix.pcpos.log", settingsStore.getText(), config.getLogFileSize() * 1024 * 1024, config.getLogFilesCount(), logLevel);
            logger.log(Level.INFO, "Rozpoczęcie pracy, Serwer sieci sklepów wersja: " + getVersion());
            logger.log(Level.INFO, "Wersja JVM: " + System.getProperty("java.version"));
            logger.log(Level.INFO, "System operacyjny: " + System.getProperty("os.name") + " " + System.getProperty("os.arch"));
            logger.log(Level.INFO, "os.arch: " + System.getProperty("os.arch"));
            logger.log(Level.INFO, "file.encoding: " + System.getProperty("file.encoding"));
            logger.log(Level.INFO, "sun.jnu.encoding: " + System.getProperty("sun.jnu.encoding"));
            logger.log(Level.INFO, "sun.io.unicode.encoding: " + System.getProperty("sun.io.unicode.encoding"));
            logger.log(Level.INFO, "user.country: " + System.getProperty("user.country"));
            logger.log(Level.INFO, "user.language: " + System.getProperty("user.language"));
            logger.log(Level.INFO, "sun.management.compiler: " + System.getProperty("sun.management.compiler"));
            logger.log(Level.INFO, "sun.arch.data.model: " + System.getProperty("sun.arch.data.model"));

            // `config` receives the logger only now; the `config` getters used above ran before it
            // had one.
            config.setLogger(logger);
        } catch (LogInitException ex) {
            // Both failure kinds print the stack trace, show a dialog and end start with the same
            // message.
            ex.printStackTrace();
            showError("Błąd inicjalizacji logu zdarzeń", ex.getMessage(), ex);
            throw new ServerStartException("Błąd inicjalizacji logu zdarzeń", ex);
        } catch (ServerStartException ex) {
            ex.printStackTrace();
            showError("Błąd inicjalizacji logu zdarzeń", ex.getMessage(), ex);
            throw new ServerStartException("Błąd inicjalizacji logu zdarzeń", ex);
        }
    }

    private void initConfig() {
        try {
            // A failed migration is logged but does not stop start. The reload below runs either
            // way.
            migrateOldConfig();
        } catch (StoreChainException ex) {
            logger.logThrown(Level.SEVERE, "Usuwanie starej konfiguracji dot. bazy danych", ex);
        }

        config.reload();
    }

    private void startServerThread(boolean mainForm) throws Exception {
        try {
            boolean autoRun = settings.getBoolean("Application", "ServerRestart", true);
            String debugFile = settings.getString("Application", "ServerDebugFile", "");
            String cert = settings.getString("Authorization", "ServerCertificate", "");
            String certPass = PasswordCipher.decrypt(settings.getString("Authorization", "ServerCertificatePassword", ""), SecurityDefaults.PASSWORD_KEY);
            String repo = settings.getString("Authorization", "TrustedRepository", "");
            String repoPass = PasswordCipher.decrypt(settings.getString("Authorization", "TrustedRepositoryPassword", ""), SecurityDefaults.PASSWORD_KEY);
            Integer packageSize = settings.getInt("Application", "IteratorPackageSize", 100);
            // UseUrl2 is read only when `initCloudDb` has already set `cloudDb`; otherwise false
            // is used.
            boolean cloudDbUseUrl2 = false;

            if (cloudDb != null) {
                cloudDbUseUrl2 = settings.getBoolean("CloudAdminDb", "UseUrl2", false);
            }

            // Handlers are added to the server created from this config before `startControllers`
            // and `start` are called. `cloudMode` is true exactly when the cloud database was
            // opened.
            TcpServerConfig scfg = new TcpServerConfig();
            scfg.logger = logger;
            scfg.port = config.getServerPort();
            scfg.buildInfo = JLauncherInfoAnt.getBuildInfo();
            scfg.protocol = ProtocolFactory.create();
            scfg.compressed = config.isTransmissionCompressed();
            scfg.connectionLimit = config.getConnectionLimit();
            scfg.serverRestart = autoRun;
            scfg.packageSize = packageSize;
            scfg.jsonFormat = config.isUseJsonFormat();
            scfg.cloudMode = cloudDb != null;
            scfg.certificate = cert;
            scfg.certificatePassword = certPass;
            scfg.trustedRepository = repo;
            scfg.trustedRepositoryPassword = repoPass;
            scfg.debugFile = debugFile;
            scfg.enabled = true;
            server = TcpServerFactory.create(scfg);

            // Event Logger, jego odbiorcą jest logger lub Store Chain
            ErrorReporter processEventLogger = null;
            // `processEventLogger` stays null unless the status listener is on and `pcmDb` exists,
            // and that null is what the other handlers then receive.
            if (config.isStoreChainStatusListenerOn() && pcmDb != null) { // Store Chain
                processEventLogger = new ErrorReporter();
                server.addHandler(HandlerFactory.createStatusHandler(logger, processEventLogger, new ShopDataProvider(pcmDb, this.replicator, securityConfig)));
            }

            // Dostępy mające kontrolę nad bazą
            if (pcmDb != null) {

                // Both database handlers use the same `pcmDb`. The extended handler receives
                // `cloudDb.copy()` instead of `cloudDb` itself, or null in local mode.
                server.addHandler(HandlerFactory.createDbHandler(dbController, pcmDb, cloudDb, logger, processEventLogger, cloudDbUseUrl2));

                server.addHandler(HandlerFactory.createExtendedDbHandler(dbController, pcmDb, cloudDb == null ? null : cloudDb.copy(), logger, processEventLogger, cloudDbUseUrl2));

                // The loyalty handler is added only in local mode, and only when `pcmDb` reports
                // either of the two features.
                if (cloudDb == null && (pcmDb.hasLoyaltyPos7() || pcmDb.hasPcPos7PclExp())) {
                    server.addHandler(HandlerFactory.createLoyaltyHandler(pcmDb, logger));
                }
            }

            // At most one of these two is added: cloud mode takes the cloud handler, and only
            // local console mode has a replicator.
            if (cloudDb != null) {
                server.addHandler(HandlerFactory.createCloudHandler(getLogger(), cloudDb, processEventLogger, upgradeDir));
            } else if (replicator != null) {
                server.addHandler(HandlerFactory.createReplicationHandler(getLogger(), replicator, processEventLogger, upgradeDir));
            }

            try {
                // A controller failure is not fatal. `debugMode` turns true, the cause is shown or
                // printed, and the server still starts below.
                server.startControllers();
            } catch (Exception ex) {
                debugMode = true;
                if (mainForm) {
                    showMessage("Błąd", "Nie można uruchomić kontrolera bazy danych.\n Aplikacja zostanie uruchomiona w trybie konfiguracji. \nPrzyczyna :\n" + ex.getMessage());
                } else {
                    System.out.println(ex.getMessage());
                }
                if (logger != null) {
                    logger.logThrown(Level.SEVERE, " [initializeServerThread] ", ex);
                }
            }
            server.start();

            // Uruchomienie sprawdzania upgradeu
            startUpgradeCheck();
        } catch (IOException ex) {
            // `IOException` is caught before `Throwable`, so an occupied port gets its own message
            // and is rethrown unchanged. Every other failure is wrapped in a plain `Exception`.
            String info = "Wybrany port IP jest już zajęty sprawdź czy aplikacja nie jest już włączona!!!!";
            if (mainForm) {
                showMessage("Błąd", info);
            } else {
                System.out.println(info);
            }
            if (logger != null) {
                logger.logThrown(Level.SEVERE, " [initializeServerThread] ", ex);
            }
            throw ex;
        } catch (Throwable ex) {
            if (mainForm) {
                showMessage("Błąd", ex.getMessage());
            } else {
                System.out.println(ex.getMessage());
            }
            if (logger != null) {
                logger.logThrown(Level.SEVERE, " [initializeServerThread] ", ex);
            }
            throw new Exception(ex.getMessage(), ex);
        }
    }

    private void showMainWindow() {
        // Resource loading is set up just before `MainFrame2` is built.
        ResourceLoader.init("/pl/com/galnolix/resources/", 60);
        // `debugMode` may have been switched to true by a failed controller start.
        mainWindow = new MainFrame2(this, debugMode);
        mainWindow.setVisible(true);
    }

    /**
     * The REST pool points at the local Database section, with sizes from ScsRestApi. The defaults
     * are 2 minimum, 30 maximum and 900 seconds idle, checked every 60 seconds.
     */
    private void startPcmRestResource() throws ServerStartException {
        try {
            ConnectionInfo ci = ConnectionInfoReader.read(settings, "Database");
            // This local `config` shadows the field of the same name for the rest of the method.
            RestDbPoolConfig config = new RestDbPoolConfig();

            config.driverClassName = ci.driverClassName;
            config.userName = ci.userName;
            config.serverName = ci.serverName;
            config.databaseName = ci.databaseName;
            config.logger = logger;
            config.checkIntervalSeconds = 60;
            config.minConnections = instance.settings.getInt("ScsRestApi", "DbMinFreeConnCount", 2);
            config.maxConnections = instance.settings.getInt("ScsRestApi", "DbMaxConnCount", 30);
            config.idleTimeoutSeconds = instance.settings.getInt("ScsRestApi", "DbConnCloseAfterInactiveTimeSec", 900);
            dbResource = DbPoolFactory.createPool(config);
            logger.log(Level.INFO, "REST API - Zasob bazy danych Pcm dla serwera uruchomiony");
        } catch (Throwable ex) {
            throw new ServerStartException("Błąd inicjalizacji bazy danych Pcm dla serwera Rest API", ex);
        }
    }

    /**
     * Same pool setup as `startPcmRestResource`, but it reads the CloudAdminDb section and fills a
     * `DbPoolConfig`.
     */
    private void startCloudRestResource() throws ServerStartException {
        try {
            ConnectionInfo ci = ConnectionInfoReader.read(settings, "CloudAdminDb");
            DbPoolConfig config = new DbPoolConfig();

            config.driverClassName = ci.driverClassName;
            config.userName = ci.userName;
            config.serverName = ci.serverName;
            config.databaseName = ci.databaseName;
            config.logger = logger;
            config.checkIntervalSeconds = 60;
            config.minConnections = instance.settings.getInt("ScsRestApi", "DbMinFreeConnCount", 2);
            config.maxConnections = instance.settings.getInt("ScsRestApi", "DbMaxConnCount", 30);
            config.idleTimeoutSeconds = instance.settings.getInt("ScsRestApi", "DbConnCloseAfterInactiveTimeSec", 900);
            dbResource = DbPoolFactory.createPool(config);
            logger.log(Level.INFO, "REST API - Zasob bazy danych CMarket dla serwera uruchomiony");
        } catch (Throwable ex) {
            throw new ServerStartException("Błąd inicjalizacji bazy danych CMarket dla serwera Rest API", ex);
        }
    }

    private void startRestServer(int port) throws Exception {
        // Repeated calls do nothing once a server exists, and a port of 0 also returns without
        // starting one.
        if (httpServer != null) {
            return;
        }
        try {
            RestServerConfig srvConfig = new RestServerConfig();

            srvConfig.port = port;
            if (srvConfig.port == 0) {
                return;
            }

            String certFile = settings.getString("Authorization", "ServerCertificate", "");
            String certPass = PasswordCipher.decrypt(settings.getString("Authorization", "ServerCertificatePassword", ""), SecurityDefaults.PASSWORD_KEY);
            srvConfig.certificate = certFile;
            srvConfig.certificatePassword = certPass;
            srvConfig.logger = logger;
            // The server is built on `dbResource`, so one of the REST resource methods must have
            // created the pool first.
            httpServer = new RestServer(srvConfig, dbResource);
            httpServer.start();

            if (httpServer.isHttps()) {
                logger.log(Level.INFO, "REST API - Certyfikat = " + certFile);
                logger.log(Level.INFO, "REST API - Https Serwer uruchomiony");
            } else {
                logger.log(Level.INFO, "REST API - Http Serwer uruchomiony");
            }
        } catch (Throwable ex) {
            // The failure is logged and rethrown. `start` then stops the server and closes the
            // pool.
            logger.logThrown(Level.INFO, "REST API - Blad uruchamiania serwera " + ex.getMessage(), ex);
            throw new Exception(ex.getMessage(), ex);
        }
    }

    private void initCloudDb() throws ServerStartException {
        try {

            final ConnectionInfo ci = ConnectionInfoReader.read(settings, "CloudAdminDb");
            // Cloud mode reads its connection from the CloudAdminDb section. No `DbController` is
            // created, so `dbController` stays null in the handlers.
            cloudDb = new DatabaseAccessor(ci.driverClassName, ci.userName, ci.serverName, ci.databaseName, logger);

            // Clear fifo
            boolean clearFifo = settings.getInt("Application", "IsLotAutoClearFifo", 1) == 1;

            // Unlike `initDbServer`, no connection fields, lot search, import or buffer-interval
            // options are set here, and `simplifiedReceiptSave` is forced to false.
            BufferConfig glcfg = new BufferConfig();
            glcfg.workMode = ConnectionMode.Online;
            glcfg.logger = logger;
            glcfg.independentPricesForShops = config.isIndependentPricesForShops();
            glcfg.active = true;
            glcfg.writeCopyToParagon = config.isWriteCopyToParagon();
            glcfg.printStockQuantity = config.isPrintStockQuantity();
            glcfg.readOperatorsForShop = config.isReadOperatorsForShop();
            glcfg.alwaysEnabled = config.isAlwaysEnabled();
            glcfg.lotAutoClearFifo = clearFifo;
            glcfg.independentPricesForCountries = config.isIndependentPricesForCountries();
            glcfg.autoMpToMw = config.isAutoMpToMw();
            glcfg.wFlagHandling = config.isWFlagHandling();
            glcfg.internalReturnPriceMode = config.getInternalReturnPriceMode();
            glcfg.onlyRegularCustomersForFranchise = config.isOnlyRegularCustomersForFranchise();
            glcfg.newParagonWriteMode = config.isNewParagonWriteMode();
            glcfg.simplifiedReceiptSave = false;

            pcmDb = new DocumentService(glcfg);
            pcmDb.setAutoRecalc(true);

        } catch (Exception ex) {
            // Any `Exception` here becomes a dialog plus a `ServerStartException`, which stops
            // start before the TCP server is built.
            showError("Błąd inicjalizacji bazy danych", ex.getMessage(), ex);
            throw new ServerStartException("Błąd inicjalizacji bazy danych", ex);
        }
    }

    private void initDbServer(boolean consoleMode) throws ServerStartException {
        try {
            // Strona baza Pcm
            final ConnectionInfo ci = ConnectionInfoReader.read(settings, "Database");

            /**
             * Segregator: tryb konsoli/sklepu
             */
            dbController = DbControllerFactory.create(ci.driverClassName, ci.serverName, ci.userName, ci.databaseName, ci.password, logger, getSecurityConfig(), consoleMode,config.isShowShopAbbrevName(),config.isMergeStockData());

            // Clear fifo
            boolean clearFifo = settings.getInt("Application", "IsLotAutoClearFifo", 1) == 1;

            //Szukanie najnowszych partii wg kodu towaru
            boolean b_szukaj_najnowszych_partii = settings.getInt("Application", "SzukajNajnowszejPartiiWgKoduTowaru", 0) == 1;

            /* Logika biznesowa */
            BufferConfig glcfg = new BufferConfig();
            // Besides the shared options, this path copies the Database connection fields and sets
            // the lot search flag, `importMMDaysBefore` and the buffer intervals from the
            // configuration.
            glcfg.workMode = ConnectionMode.Online;
            glcfg.driverClassName = ci.driverClassName;
            glcfg.userName = ci.userName;
            glcfg.serverName = ci.serverName;
            glcfg.databaseName = ci.databaseName;
            glcfg.logger = logger;
            glcfg.independentPricesForShops = config.isIndependentPricesForShops();
            glcfg.active = true;
            glcfg.writeCopyToParagon = config.isWriteCopyToParagon();
            glcfg.printStockQuantity = config.isPrintStockQuantity();
            glcfg.readOperatorsForShop = config.isReadOperatorsForShop();
            glcfg.alwaysEnabled = config.isAlwaysEnabled();
            glcfg.lotAutoClearFifo = clearFifo;
            glcfg.searchNewestLotByProductCode = b_szukaj_najnowszych_partii;
            glcfg.independentPricesForCountries = config.isIndependentPricesForCountries();
            glcfg.autoMpToMw = config.isAutoMpToMw();
            glcfg.wFlagHandling = config.isWFlagHandling();
            glcfg.internalReturnPriceMode = config.getInternalReturnPriceMode();
            glcfg.onlyRegularCustomersForFranchise = config.isOnlyRegularCustomersForFranchise();
            glcfg.newParagonWriteMode = config.isNewParagonWriteMode();
            glcfg.importMMDaysBefore = config.getImportMMDaysBefore();
            glcfg.customerProductBuffer = config.isCustomerProductBuffer();
            glcfg.customerProductBufferUpdateInterval = config.getCustomerProductBufferUpdateInterval();
            glcfg.simplifiedReceiptSave = config.isSimplifiedReceiptSave();
            glcfg.istwBufferUpdateInterval = config.getIstwBufferUpdateInterval();

            pcmDb = new DocumentService(glcfg);
            pcmDb.setAutoRecalc(true);
        } catch (DbControllerException ex) {
            showError("Błąd inicjalizacji bazy danych", ex.getMessage(), ex);
            throw new ServerStartException("Błąd inicjalizacji bazy danych", ex);
        }
    }

    private void migrateOldConfig() throws StoreChainException {
        String oldMode = "";
        String oldDb = "";

        try {
            // A failed read leaves the value empty, and the same holds for TypBazy below.
            oldMode = settings.readString("Application", "Mode");
        } catch (ServerStartException ex) {

        }

        try {
            oldDb = settings.readString("Database", "TypBazy");
        } catch (ServerStartException ex) {

        }

        // Neither legacy key is present, so there is nothing to migrate.
        if (oldMode.length() == 0 && oldDb.length() == 0) {
            // Nic nie trzeba robić, nie bylo konfiguracji
            return;
        }

        // Poprawność wpisu trybu pracy serwera
        if (oldMode.length() > 0) {
            // Mode must be Pcm72, KK20 or Pcm72KK20, compared without regard to case.
            if (!oldMode.equalsIgnoreCase("Pcm72") && !oldMode.equalsIgnoreCase("KK20") && !oldMode.equalsIgnoreCase("Pcm72KK20")) {
                throw new StoreChainException("Niepoprawna konfiguracja trybu Serwera: '" + oldMode + "'.");
            }
        } else {

            // Without Mode, the mode is inferred from which section has a ConnectString. The KK20
            // check runs second, so it wins when both sections have one.
            try {
                settings.readString("Database", "ConnectString");
                oldMode = "Pcm72";
            } catch (ServerStartException ex) {

            }

            try {
                settings.readString("KK20Database", "ConnectString");
                oldMode = "KK20";
            } catch (ServerStartException ex) {

            }
        }

        // Both values are required; for example, Mode inferred as Pcm72 with an empty TypBazy
        // stops the migration here.
        if (oldMode.length() == 0 || oldDb.length() == 0) {
            throw new StoreChainException(String.format("Nie można określić tryby pracy bazy danych podstawie starej konfiguracji. [ TypBazy = %s ], [Mode = %s ]", oldDb, oldMode));
        }
        if (!oldDb.equalsIgnoreCase("HurtowniaOld") && !oldDb.equalsIgnoreCase("KK20") && !oldDb.equalsIgnoreCase("Pcm72Sklep") && !oldDb.equalsIgnoreCase("Pcm72Konsola")) {
            throw new StoreChainException("Niepoprawna konfiguracja trybu bazy : '" + oldDb + "'.");
        }

        // Zamiana starej konfiguracji na DbSet

        logger.log(Level.WARNING, "Usuwanie starej konfiguracji baz danych...");
        logger.log(Level.WARNING, String.format("Stare parametry konfiguracji bazy: TypBazy = %s ,Mode = %s", oldDb, oldMode));

        // Only Pcm72Sklep and Pcm72Konsola carry over. HurtowniaOld and KK20 become None, so
        // `initDbMode` later opens no database.
        ApplicationType newMode = ApplicationType.None;
        if (oldDb.equalsIgnoreCase("Pcm72Sklep")) {
            newMode = ApplicationType.Pcm72Sklep;
        } else if (oldDb.equalsIgnoreCase("Pcm72Konsola")) {
            newMode = ApplicationType.Pcm72Konsola;
        }

        logger.log(Level.WARNING, String.format("Nowy parametry konfiguracji bazy: DbSet = %s", newMode.name()));

        logger.log(Level.WARNING, "Usuwam starą konfigurację dot. bazy danych");

        // A failure to remove the old keys is only logged, and DbSet is still written below.
        try {
            // Stara konfiguracja
            settings.remove("Application", "Mode");
            settings.remove("Database", "TypBazy");
            logger.log(Level.INFO, "Usuwanie starej konfiguracji dot. bazy danych zostało wykonane.");
        } catch (ServerStartException ex) {
            logger.log(Level.SEVERE, "Usuwanie starej konfiguracji dot. bazy danych nie mogło zostać wykonane!");
        }

        try {
            // Nowa konfiguracja            
            settings.setString("Application", "DbSet", newMode.name());
            logger.log(Level.INFO, "Zapis nowej konfiguracji dot. bazy danych został wykonany.");
        } catch (ServerStartException ex) {
            logger.log(Level.SEVERE, "Zapis nowej konfiguracji dot. bazy  nie mógł zostać wykonany");
        }

        // Inne wartosci        
        try {
            // The old flag moves to Application/Pcm72WriteCopyToParagon as 1 or 0. If the read or
            // the removal fails, the later steps are skipped and the new key is not written.
            boolean pcm72ZapisDoParagon = settings.readBoolean("Database", "Pcm72ZapisDoParagon");
            settings.remove("Database", "Pcm72ZapisDoParagon");
            settings.setInt("Application", "Pcm72WriteCopyToParagon", pcm72ZapisDoParagon ? 1 : 0);
        } catch (ServerStartException ex) {

        }

        logger.log(Level.WARNING, "Zakończenie podmiany starej konfiguracji dot bazy danych");
    }

    private void initReplication() {
        // The replicator uses the Database section, as `initDbServer` does, and takes the program
        // version.
        final DbConfig dbCfg = ConfigFactory.getSection(settings, "Database");
        replicator = new ReplicationService(dbCfg, logger, getVersion());
        replicator.setCentralCodesDisabled(config.isCCWithoutCentralData());
        replicator.setBusy(config.isCCLimitSupplierGoodsBinding());
        replicator.setStopRequested(config.isExportBaseAssortments());
        replicator.setVerbose(config.isClearRegNumber());

        try {
            // The key is optional; if reading it fails, `setForceRegulSync` is never called.
            boolean replReguly = settings.readBoolean("Application", "WymusicReplikacjeRegulPCL");
            replicator.setForceRegulSync(replReguly);
        } catch (Throwable ex) {

        }
    }

    /**
     * Zapis polecenia upgradeu do pliku upgrade.tmp w katalogu bazowym
     *
     * @param command - treść polecenia
     * @return czy zapis się powiódł
     */
    boolean writeUpgradeFile(String command) {
        // The result is false when any step throws; the failure is logged.
        boolean fSuccess = false;
        try {

            String upgradePath = baseDir + "upgrade.tmp";
            File lock = new File(upgradePath);
            // An old upgrade.tmp is deleted first, so the file holds only the new command.
            if (lock.exists()) {
                lock.delete();
            }
            RandomAccessFile f = new RandomAccessFile(lock, "rw");
            // `writeBytes` keeps only the low 8 bits of each char, so the command is written one
            // byte per character.
            f.writeBytes(command);
            f.close();
            fSuccess = true;
        } catch (Throwable ex) {
            logger.logThrown(Level.SEVERE, "Blad podczas wykonywania upgradeu programu: " + ex.getMessage(), ex);
        }
        return fSuccess;
    }

    private void startUpgradeCheck() {

        // Brak katalogu do upgradeu
        if (upgradeDir.length() == 0) {
            // `upgradeDir` is empty only if `resolveBaseDir` did not run.
            logger.log(Level.INFO, "Katalog upgradeu nie zostal zdefiniowany");
            return;
        }

        // Nie istnieje aplikacja serwisowa
        if (new File(baseDir + "ServiceRepl.exe").exists() == false) {
            logger.log(Level.INFO, "Aplikacja serwisowa nie zostala zdefiniowana, watek sprawdzania upgradeu nie zostal uruchomiony");
            return;
        }

        UpgradeWatcher upgradeChecker = new UpgradeWatcher(this);
        Thread t = new Thread(upgradeChecker);
        // As a daemon thread, the checker does not keep the JVM running after the other threads
        // end.
        t.setDaemon(true);
        t.setName("UpgradeCheck");
        t.start();
        logger.log(Level.INFO, "Watek sprawdzania upgradeu zostal uruchomiony");
    }
}
