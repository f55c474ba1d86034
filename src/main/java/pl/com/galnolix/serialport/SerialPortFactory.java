package pl.com.galnolix.serialport;

/**
 * Tworzenie portow szeregowych: natywnych (COMx, /dev/ttyS...) i emulowanych przez TCP/IP ("host;port").
 */
public class SerialPortFactory {

	private SerialPortFactory() {
	}

	/**
	 * Port natywny. Dawniej przez bibliotekę TNativeSerialPort.dll; teraz przez jSerialComm,
	 * więc ścieżka biblioteki nie jest już potrzebna.
	 */
	public static ISerialPort create(String dllPath) throws ESerialPortException {
		return new TSerialPortNative();
	}

	/** Port TCP/IP: buffered = z kolejką odbiorczą w wątku tła. */
	public static ISerialPort createTCPIP(boolean buffered) {
		return buffered ? new TSerialPortTCPIPBuffers() : new TSerialPortTCPIP();
	}
}
