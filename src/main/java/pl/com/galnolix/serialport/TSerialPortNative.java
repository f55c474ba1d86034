/*
 * Drives a native serial port through jSerialComm on top of the buffered base class. open
 * configures and opens the port, then starts a background thread running a TCommRunnable.
 * readIncoming copies the available bytes into the receive buffer, and flushOutput writes whatever
 * has queued in the send buffer. close waits for pending output, stops and joins that thread, then
 * closes the port. The port field doubles as the open flag that isOpen and ensureOpen check.
 */
package pl.com.galnolix.serialport;

import java.io.IOException;
import java.util.ArrayList;

import com.fazecast.jSerialComm.SerialPort;

import unnamed.TextUtils;

/**
 * Implementacja ASerialPort na natywnym porcie szeregowym (jSerialComm).
 */
class TSerialPortNative extends ASerialPortBuffers implements ISerialPort {

	private SerialPort port;
	private Thread readerThread;

	@Override
	public void open(String portName, ESpeed speed, EDataBits dataBits,
			EStopBits stopBits, EParity parity) throws ESerialPortException {
		// An already open port is left as it is, and the new settings are ignored without error.
		if (port != null) return;
		SerialPort p;
		try {
			p = SerialPort.getCommPort(portName);
		} catch (RuntimeException e) {
			throw new ESerialPortException("Nie można otworzyć portu " + portName, e);
		}
		// Enumeration ordinals index the jSerialComm values, so their order must match. DATABITS_8
		// has ordinal 3 and gives 5 + 3 = 8 bits; STOPBITS_1_5 picks ONE_POINT_FIVE_STOP_BITS;
		// PARITY_MARK picks MARK_PARITY.
		p.setComPortParameters(speed.getBaudRate(), 5 + dataBits.ordinal(),
				new int[] { SerialPort.ONE_STOP_BIT, SerialPort.ONE_POINT_FIVE_STOP_BITS, SerialPort.TWO_STOP_BITS }[stopBits.ordinal()],
				new int[] { SerialPort.NO_PARITY, SerialPort.ODD_PARITY, SerialPort.EVEN_PARITY, SerialPort.MARK_PARITY, SerialPort.SPACE_PARITY }[parity.ordinal()]);
		p.setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0); //zapis czeka, aż dane wyjdą z portu (closePort czyści bufory)
		if (!p.openPort()) {
			throw new ESerialPortException("Nie można otworzyć portu " + portName);
		}
		// The field is set only after openPort succeeds, so a failed open leaves the object
		// closed.
		port = p;
		commRunnable = new TCommRunnable();
		readerThread = new Thread(commRunnable, "SerialCommRunnable (" + portName + ")");
		readerThread.start();
	}

	@Override
	public void close() {
		if (commRunnable != null) {
			while (!sendBuffer.isEmpty() && readerThread.isAlive()) TextUtils.sleep(5); //niech wątek tła wyśle to, co czeka
			commRunnable.requestStop();
			try {
				// Waits at most the configured timeout for the thread to end; the port is closed
				// afterwards either way.
				readerThread.join(getTimeout());
			} catch (InterruptedException ignored) {
			}
			commRunnable = null;
			readerThread = null;
		}
		if (port != null) {
			port.closePort();
			port = null;
		}
	}

	@Override
	public boolean isOpen() {
		return port != null;
	}

	@Override
	protected void ensureOpen() throws ESerialPortException {
		if (port == null) {
			throw new ESerialPortException("Port szeregowy nie jest otwarty.");
		}
	}

	@Override
	protected void readIncoming() throws IOException, InterruptedException {
		// Once the port is closed, reading yields nothing instead of failing.
		int available = port == null ? 0 : port.bytesAvailable();
		if (available > 0) {
			byte[] data = new byte[available];
			int n = port.readBytes(data, available);
			for (int i = 0; i < n; i++) {
				receiveBuffer.put(data[i]);
			}
		}
	}

	@Override
	protected void flushOutput() throws IOException {
		ArrayList<Byte> list = new ArrayList<>();
		sendBuffer.drainTo(list);
		// The queue is drained before the null check, so bytes queued while no port is open are
		// discarded.
		if (list.isEmpty() || port == null) return;
		byte[] data = new byte[list.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = list.get(i);
		}
		// jSerialComm reports a write failure as a negative count.
		if (port.writeBytes(data, data.length) < 0) {
			throw new IOException("Błąd zapisu do portu " + port.getSystemPortName());
		}
	}
}
