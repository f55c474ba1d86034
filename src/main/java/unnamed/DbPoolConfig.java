/*
 * Settings handed to CloudAdmDbPool by DbPoolFactory, with the same fields as RestDbPoolConfig.
 */
package unnamed;

public class DbPoolConfig {

	public int checkIntervalSeconds;
	public int idleTimeoutSeconds;
	public int minConnections;
	public int maxConnections;
	
	public String driverClassName;
	public String userName;
	public String serverName;
	public String databaseName;
	
	public AppLogger logger;
}
