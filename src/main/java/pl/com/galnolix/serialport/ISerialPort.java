/*
 * Declares the operations of a serial port: opening it with explicit line settings or from a
 * settings string, closing it, reading and writing bytes, and setting a timeout. It also defines
 * the enumerations of speed, parity, stop bits and data bits that those settings use.
 */
package pl.com.galnolix.serialport;

/**
 * Port szeregowy: natywny (COM/tty) lub emulowany przez TCP/IP.
 */
public interface ISerialPort {

	public enum ESpeed {
		BR___110, BR___300, BR___600, BR__1200, BR__2400, BR__4800, BR__9600, BR_14400,
		BR_19200, BR_38400, BR_56000, BR_57600, BR115200, BR128000, BR256000;

		/** Predkosc w bodach, z nazwy stalej. */
		public int getBaudRate() {
			// Every non-digit is stripped from the constant name, so BR___110 gives 110 and
			// BR115200 gives 115200. A new constant must keep the rate as its only digits.
			return Integer.parseInt(name().replaceAll("\\D", ""));
		}
	}

	public enum EParity { PARITY_NONE, PARITY_ODD, PARITY_EVEN, PARITY_MARK, PARITY_SPACE }

	public enum EStopBits { STOPBITS_1, STOPBITS_1_5, STOPBITS_2 }

	public enum EDataBits { DATABITS_5, DATABITS_6, DATABITS_7, DATABITS_8 }

	void open(String port, ESpeed speed, EDataBits dataBits, EStopBits stopBits, EParity parity) throws ESerialPortException;

	void openFromSettings(String settings) throws ESerialPortException;

	void close();

	boolean isOpen();

	void setTimeout(int timeout);

	int getLastCount();

	byte readByte() throws ESerialPortException;

	byte[] readBytes(int count) throws ESerialPortException;

	void write(byte[] buffer, boolean clearBuffer) throws ESerialPortException;
}
