/*
 * Checked exception for serial port failures, optionally wrapping the underlying cause.
 */
package pl.com.galnolix.serialport;

public class ESerialPortException extends Exception {

	public ESerialPortException(String message) {
		super(message);
	}

	public ESerialPortException(String message, Throwable cause) {
		super(message, cause);
	}
}
