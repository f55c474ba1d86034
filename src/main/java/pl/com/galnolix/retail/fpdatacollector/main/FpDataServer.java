/*
 * Runs the data collector as a single static instance. startServer loads the config file and opens
 * the event log, then starts a controller server on the configured port, a daemon scheduler thread
 * and one recurring import task built from three database sections. A failure in any of these
 * steps is logged and rethrown as ServerStartException. If the controller cannot start, configOnly
 * is switched on and startup ends before the scheduler starts. stopServer sends a shutdown request
 * over REST to a server on the local machine, while shutdown and the controller's stop listener
 * end the scheduler thread and log the closing version.
 */
package pl.com.galnolix.retail.fpdatacollector.main;

import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import unnamed.AppContext;
import unnamed.AppLogger;
import unnamed.ConfigFactory;
import unnamed.ConfigStore;
import unnamed.DictionaryLookup;
import unnamed.ExchangeNotice;
import unnamed.ExchangeNoticeFactory;
import unnamed.ImportSchedule;
import unnamed.ImportTask;
import unnamed.ImportTaskFactory;
import unnamed.LogInitException;
import unnamed.LoggerFactory;
import unnamed.RestClient;
import unnamed.RestClientException;
import unnamed.ServerClock;
import unnamed.ServerController;
import unnamed.ServerControllerConfig;
import unnamed.ServerFactory;
import unnamed.ServerStartException;
import unnamed.TaskScheduler;

public class FpDataServer {
/**
 * Built from settings by loadConfig; supplies the port, the log file and the log level.
 */
private ServerConfig config = null;
   /**
    * Raw configuration store, also read directly for the database sections and the import
    * interval.
    */
   private ConfigStore settings = null;
   /**
    * Filled lazily by getConnectionManager on first use.
    */
   private DictionaryLookup connectionManager = null;
   /**
    * Null until initLogger succeeds, so code that may run earlier checks it before logging.
    */
   private AppLogger logger = null;

   private static int versionMajor = 1;
   private static int versionMinor = 11;
   private static int versionYear = 2010;
   /**
    * Passed to the controller and turned into text for the log lines by getVersionString.
    */
   private static ExchangeNotice version = ExchangeNoticeFactory.create(7, 2, 47, 0);

   /**
    * Replaced on every startServer and stopServer call; getInstance returns the latest one.
    */
   private static FpDataServer instance = null;

   private static String appName = null;
   /**
    * Static, so shutdown on any instance stops the controller started in this process.
    */
   private static ServerController serverController;

   /**
    * Set together with schedulerThread by startScheduler; stop needs both before it waits on the
    * thread.
    */
   private static TaskScheduler scheduler = null;
   private static Thread schedulerThread = null;
   /**
    * Set from the caller, and also forced to true by startControllerServer when the controller
    * fails to start.
    */
   private static boolean configOnly = false;
   
	public static void startServer(String configPath, boolean withGui, boolean configOnlyMode ) throws ServerStartException {
        instance = new FpDataServer();
        configOnly = configOnlyMode;
        instance.loadConfig(configPath);		
		instance.initLogger();
		if(!configOnly){
	        
			try {
            	instance.startControllerServer(withGui);
			} catch (Exception e) {
				instance.getLogger().logException(Level.SEVERE, e.getMessage(), e );
				throw new ServerStartException(e.getMessage(), e ); 
			}
			// startControllerServer may set configOnly after a controller start failure without
			// throwing; returning here leaves the process in configuration mode, with no scheduler
			// and no import task.
			if ( configOnly )
				return;
			// The scheduler must exist before scheduleImportTasks runs, because that method adds
			// its task to the scheduler field.
			try {
				instance.startScheduler();
			} catch (Exception e) {
				instance.getLogger().logException(Level.SEVERE, e.getMessage(), e );
				throw new ServerStartException(e.getMessage(), e ); 
			}
			
			try {
				instance.scheduleImportTasks();
			} catch (Exception e) {
				instance.getLogger().logException(Level.SEVERE, e.getMessage(), e );
				throw new ServerStartException(e.getMessage(), e ); 
			}
		}
	}
	
	/**
	 * Meant for a separate process from the running server: it loads the same config only to learn
	 * the port, and leaves instance without a logger.
	 */
	public static void stopServer(String configPath) throws ServerStartException {
        instance = new FpDataServer();
        instance.loadConfig(configPath);
        // The request always targets the loopback address, so only a server on this machine is
        // stopped.
        final String host = "127.0.0.1";
		final int port = instance.config.getServerPort();
        //stop client
		try {
			RestClient.create(host, port, null, false).shutdownServer();
		} catch (RestClientException e) {
			throw new ServerStartException (e.getMessage(), e );
		}
	}	
	
	/**
	 * Stops the controller first, then the scheduler through stop, which also logs the end of
	 * work.
	 */
	public void shutdown() {
		if ( serverController != null )
			serverController.stop(); 
		stop();
	}
   
   /**
    * Package-private so ServerStopListener can call it; it ends only the scheduler and leaves the
    * controller alone.
    */
   final void stop() {
      if ( scheduler != null && schedulerThread != null ) {
         scheduler.stop();
         // Waits at most about 10 seconds, polling every 100 ms, for the scheduler thread to end;
         // after that limit the daemon thread is left running.
         long startTime = System.currentTimeMillis();
         while ( schedulerThread.isAlive() ) {
            if ( ( System.currentTimeMillis() - startTime ) > 10000L ) { //10 sekund
               break;
            }
            try {
               Thread.sleep( 100L );
            } catch ( InterruptedException ex1 ) {
               ex1.printStackTrace();
            }
         }
      }

      if ( logger != null ) {
         logger.log( Level.INFO, "Koniec pracy, wersja: " + getVersionString() );
      }

   }
   
   
   /**
    * Missing keys fall back to empty strings and 50 cursors, so an absent section yields a config
    * whose isIncomplete returns true.
    */
   private static DatabaseConfig readDatabaseConfig( ConfigStore store, String section) {
      DatabaseConfig config = new DatabaseConfig();

      config.drivers = store.getString( section, "Drivers", "" );
      config.connectString = store.getString( section, "ConnectString", "" );
      config.userName = store.getString( section, "UserName", "" );
      config.serialNo = store.getString( section, "SerialNo", "" );
      config.password = store.getString( section, "Password", "" );
      config.maxCursors = store.getInt( section, "MaxCursors", 50 );

      return config;
   }
   

   public AppLogger getLogger() {
      return logger;
   }

   public void showMessage(String title, String message) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE );				
	}

   public void showExceptionMessage(String title, String message,
		Exception e) {
	   JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE );				
   }
   
   
   
   /**
    * Fetched once from AppContext and cached for later calls.
    */
   private DictionaryLookup getConnectionManager() {
      if ( connectionManager == null ) {
         connectionManager = AppContext.getDictionaryLookup();
      }

      return connectionManager;
   }

   /**
    * Must run first, because every later step reads config or settings.
    */
   private void loadConfig( String configPath) {
      settings = ConfigFactory.openConfigWithUserPath( configPath, "LocalResources", "UserConfigPath" );
      config = new ServerConfig( settings );
   }

   /**
    * A failing log-file lookup and a failing logger creation both show an error dialog and are
    * rethrown under the same message, so startup stops before the controller starts.
    */
   private void initLogger() throws ServerStartException {
      try {
         final Level logLevel = config.getEventLoggingLevel();
      	 logger = LoggerFactory.createLogger("pl.com.galnolix.pcpos.log", config.getEventLogFile(), 1048576, 32, logLevel);

         logger.log( Level.INFO, "Rozpoczęcie pracy, wersja: " + getVersionString() );
         logger.log( Level.INFO, "Wersja JVM: " + System.getProperty( "java.version" ) );
         logger.log( Level.INFO, "System operacyjny: " + System.getProperty( "os.name" ) + " " +
                   System.getProperty( "os.arch" ) );

         // The logger is handed to the config only after the start lines have been written.
         config.setLogger( logger );
      } catch ( LogInitException ex ) {
         ex.printStackTrace();
         showExceptionMessage("Błąd inicjalizacji logu zdarzeń", ex.getMessage(), ex);
         throw new ServerStartException("Błąd inicjalizacji logu zdarzeń", ex);
      } catch ( ServerStartException ex ) {
         ex.printStackTrace();
         showExceptionMessage( "Błąd inicjalizacji logu zdarzeń", ex.getMessage(), ex );
         throw new ServerStartException("Błąd inicjalizacji logu zdarzeń", ex);
      }

   }

   /**
    * The thread is a daemon, so it does not keep the JVM alive; stop later waits on it through
    * schedulerThread.
    */
   private void startScheduler() {
      scheduler = new TaskScheduler( getLogger() );
      schedulerThread = new Thread( scheduler );
      schedulerThread.setDaemon( true );
      schedulerThread.setName( "Harmonogram Zadan" );
      schedulerThread.start();
   }

   /**
    * All three sections must be complete. They are checked in the order receipt, list, third; the
    * first incomplete one aborts with its own message, and nothing is scheduled.
    */
   private void scheduleImportTasks() throws Exception {
      // DatabaseConfig - baza paragonowa
      DatabaseConfig receiptDatabaseConfig = readDatabaseConfig( settings, "DatabaseReceipt" );
      if ( receiptDatabaseConfig.isIncomplete() ) {
         throw new Exception( "Brak parametrów bazy danych paragonowej" );
      }
      // DatabaseConfig - baza wykazowa
      DatabaseConfig databaseConfig = readDatabaseConfig( settings, "Database" );
      if ( databaseConfig.isIncomplete() ) {
         throw new Exception( "Brak parametrów bazy danych wykazowej" );
      }
      // DatabaseConfig - baza Novitusa
      DatabaseConfig novitusDatabaseConfig = readDatabaseConfig( settings, "NovitusDatabase" );
      if ( novitusDatabaseConfig.isIncomplete() ) {
         throw new Exception( "Brak parametrów bazy danych Novitusa" );
      }
      int importIntervalMinutes =
         settings.getInt( "Application", "DailyReportImportIntervalMinutes", 1 );
      // The configured minutes are multiplied by 60: the default of 1 gives 60, and a setting of 5
      // gives 300.
      importIntervalMinutes *= 60;

      // The receipt and list configs go into the task, while the third config goes into the
      // schedule that wraps it.
      ImportTask importTask =
         ImportTaskFactory.createImportTask( receiptDatabaseConfig, getLogger(), getConnectionManager(), databaseConfig );
      scheduler.addTask( new ImportSchedule( getLogger(), importIntervalMinutes, importTask, novitusDatabaseConfig ) );
   }

   private void startControllerServer(boolean withGui)throws Exception {
	   	  
      try {
         ServerControllerConfig sc = new ServerControllerConfig();
         sc.logger = logger;
         sc.port = config.getServerPort();
         sc.version = version;
         sc.clock = ServerClock.getDefault();
         sc.enabled = true;

         serverController = ServerFactory.createController(sc);
         serverController.setStopListener(new ServerStopListener(this));

         // A start failure is not rethrown. configOnly is set, the reason goes to a dialog or to
         // standard output depending on withGui, and startServer then skips the scheduler.
         try {
            serverController.start();
         } catch ( Exception ex1 ) {
            configOnly = true;
            String message =
               "Nie można uruchomić kontrolera bazy danych.\n Aplikacja zostanie uruchomiona w trybie konfiguracji. \nPrzyczyna :\n" +
               ex1.getMessage();
            if(withGui)
               showMessage("Błąd", message );
            else 
         	   System.out.println( ex1.getMessage() );            
            if ( logger != null ) {
               logger.logException( Level.SEVERE, " [initializeServerThread] ", ex1 );
            }
         }
         
      } catch ( IOException ex1 ) {
         String message = "Wybrany port IP jest już zajęty sprawdź czy aplikacja nie jest już włączona!!!!";            
         if(withGui)
            showMessage("Błąd", message );
         else 
      	   System.out.println( message );            
         if ( logger != null ) {
            logger.logException( Level.SEVERE, " [initializeServerThread] ", ex1 );
         }
         throw ex1;
      } catch ( Exception ex1 ) {
         if(withGui)
            showMessage("Błąd", ex1.getMessage() );
         else 
      	   System.out.println( ex1.getMessage() );
      	
         if ( logger != null ) {
            logger.logException( Level.SEVERE, " [initializeServerThread] ", ex1 );
         }
         throw ex1;
      }
   }

   /**
    * @return the instance
    */
   public static FpDataServer getInstance() {
      return instance;
   }

   /**
    * Text form of the version, used in the start and end log lines.
    */
   public static String getVersionString() {
	   return version.toVersionString();
   }

   
}
