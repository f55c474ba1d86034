/*
 * Typed view over a ConfigStore for the server. The port, the event log file and the log level
 * come from fixed keys with defaults. The AbstractConfig hooks read, write and remove entries by
 * section and key, and rewrap store failures as ServerStartException.
 */
package pl.com.galnolix.retail.fpdatacollector.main;

import java.util.logging.Level;

import unnamed.AbstractConfig;
import unnamed.AppLogger;
import unnamed.ConfigStore;
import unnamed.ServerStartException;

public class ServerConfig extends AbstractConfig {
	private ConfigStore settings = null;
	
	private AppLogger logger = null;
	
	
	public ServerConfig(ConfigStore store){
		super();
		settings = store;
	}

	/**
	 * Defaults to 59999 when Application/ServerPortNumber is absent.
	 */
	public int getServerPort() {
		return settings.getInt( "Application", "ServerPortNumber", 59999 );
	}

	void setLogger(AppLogger logger) {
		this.logger = logger;
	}

	/**
	 * Required value: a failed lookup surfaces as a ServerStartException naming
	 * LocalResources/EventLogFile.
	 */
	public String getEventLogFile() throws ServerStartException {
		try {
			return settings.getRequiredString( "LocalResources", "EventLogFile" );
		} catch ( ServerStartException ex ) {
			throw new ServerStartException("Błąd odczytu parametru: LocalResources / EventLogFile", ex );
		}
	}

   /**
    * Level.parse accepts names such as "FINE" or numbers such as "800". An unparsable value such
    * as "verbose" yields INFO, while an absent key yields FINER.
    */
   public Level getEventLoggingLevel() {
   	final String levelStr = settings.getString("LocalResources", "EventLoggingLevel", "FINER" );

		Level logLevel;
		try {
			logLevel = Level.parse( levelStr );
		} catch ( IllegalArgumentException e ) {
			logLevel = Level.INFO;
		}
      return logLevel;
   }

	@Override
	protected String readValue(String section, String key) throws ServerStartException {
		try {
			return settings.getRequiredString( section, key );
		} catch ( ServerStartException ex ) {
			throw new ServerStartException(ex.getMessage(), ex );
		}
	}

	@Override
	protected void writeValue(String section, String key, String value)
			throws ServerStartException {
		settings.setString(section, key, value);
	}

	@Override
	public void removeValue(String section, String key) throws ServerStartException {
		try {
			settings.remove(section, key);
		} catch ( ServerStartException ex ) {
			throw new ServerStartException(ex.getMessage(), ex );
		}
	}
}
