/*
 * Result of reading a serial file; NO until a load runs.
 */
package pl.com.galnolix.dbpos;

public enum UpgradeStatus {
		
	NO, SUCCESS, UPGRADE_DEAD, ERROR_READ;
}
