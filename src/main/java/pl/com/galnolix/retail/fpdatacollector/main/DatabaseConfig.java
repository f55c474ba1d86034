/*
 * Holds one database section's connection settings; isIncomplete returns true when the drivers,
 * connect string or user name is empty, while the password and serial number may stay blank.
 */
package pl.com.galnolix.retail.fpdatacollector.main;

public class DatabaseConfig {
	public String connectString = "";
	public String drivers = "";
	public int maxCursors = 50;
	public String serialNo = "";
	public String userName = "";
	public String password = "";

	public boolean isIncomplete() {
		if ( drivers.length() == 0 || this.connectString.length() == 0 || this.userName.length() == 0 ) {
			return true;
		}

		return false;
	}
}
