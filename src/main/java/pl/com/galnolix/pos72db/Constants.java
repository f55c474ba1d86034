/*
 * Holds one public, non-final static int that any code can reassign.
 */
package pl.com.galnolix.pos72db;

public class Constants {
	public static int FLAGS = 7168;
	
}
