/*
 * Tests the port implementations from SerialPortFactory against three partners: a loopback TCP
 * echo server, a pseudo-terminal held by a python3 child process, and an anonymous ASerialPort
 * that only records what its settings parse to. A fresh echo server is started before each test
 * and closed after it. TCP settings take the form "host;port", while native settings are Key:Value
 * pairs joined by '|'. The checks cover open, write, read counts, discarding buffered input,
 * close, and failures reported as ESerialPortException.
 */
package pl.com.galnolix.serialport;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.serialport.ISerialPort.EDataBits;
import pl.com.galnolix.serialport.ISerialPort.EParity;
import pl.com.galnolix.serialport.ISerialPort.ESpeed;
import pl.com.galnolix.serialport.ISerialPort.EStopBits;

class SerialPortTest {

	private ServerSocket echo;

	@BeforeEach
	void startEcho() throws Exception {
		// Port 0 makes the system choose a free port, with a backlog of 5, bound to loopback only;
		// address() reads the chosen port back.
		echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Accepts clients until stopEcho closes the socket, which makes accept throw and ends the
		// loop. Each client gets its own thread that copies its input back to its output until the
		// client closes.
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = echo.accept();
					new Thread(() -> {
						try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
							in.transferTo(out);
						} catch (Exception ignored) {
						}
					}).start();
				}
			} catch (Exception ignored) {
			}
		});
		// As a daemon, this thread can never keep the JVM alive after the tests end.
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void stopEcho() throws Exception {
		echo.close();
	}

	/**
	 * The TCP settings format is host and port separated by a semicolon.
	 */
	private String address() {
		return "127.0.0.1;" + echo.getLocalPort();
	}

	@Test
	void tcpPortEchoesWhatIsWritten() throws Exception {
		ISerialPort port = SerialPortFactory.createTCPIP(false);
		port.openFromSettings(address());
		assertTrue(port.isOpen());
		port.write("ABC".getBytes(), false);
		byte[] back = port.readBytes(3);
		// getLastCount reports how many bytes the last read returned, here all 3.
		assertEquals(3, port.getLastCount());
		assertArrayEquals("ABC".getBytes(), back);
		port.close();
		assertFalse(port.isOpen());
		// After close, a write fails with ESerialPortException instead of doing nothing.
		assertThrows(ESerialPortException.class, () -> port.write(new byte[] { 1 }, false));
	}

	@Test
	void bufferedPortQueuesAndClearsReceivedData() throws Exception {
		ISerialPort port = SerialPortFactory.createTCPIP(true);
		port.setTimeout(2000);
		port.open(address(), null, null, null, null);
		port.write("old".getBytes(), false);
		// Gives the echo of "old" time to reach the buffer. The next write passes true, and the
		// read after it sees only "new", so that write dropped the queued bytes.
		Thread.sleep(300);
		port.write("new".getBytes(), true);
		assertArrayEquals("new".getBytes(), port.readBytes(3));
		port.write("X".getBytes(), true);
		assertEquals('X', port.readByte());
		assertEquals(1, port.getLastCount());
		// With nothing left and a 200 ms timeout, a read returns an empty array and a zero count
		// instead of throwing.
		port.setTimeout(200);
		assertEquals(0, port.readBytes(1).length);
		assertEquals(0, port.getLastCount());
		port.close();
	}

	@Test
	void tcpAddressErrors() {
		ISerialPort port = SerialPortFactory.createTCPIP(false);
		// Settings with no ";port" part are reported as an invalid address. Port 1 on loopback is
		// expected to refuse the connection, and neither attempt leaves the port open.
		ESerialPortException e = assertThrows(ESerialPortException.class, () -> port.openFromSettings("127.0.0.1"));
		assertTrue(e.getMessage().startsWith("Nieprawidłowy adres"));
		assertThrows(ESerialPortException.class, () -> port.openFromSettings("127.0.0.1;1"));
		assertFalse(port.isOpen());
	}

	@Test
	void settingsStringIsParsedIntoPortParameters() throws Exception {
		String[] opened = new String[1];
		// Only open is overridden, so this checks openFromSettings' parsing on its own. The keys
		// come in a different order from open's parameters, and their values name enum constants.
		ASerialPort port = new ASerialPort() {
			@Override
			public void open(String p, ESpeed speed, EDataBits dataBits, EStopBits stopBits, EParity parity) {
				opened[0] = p + "," + speed.getBaudRate() + "," + dataBits + "," + stopBits + "," + parity;
			}
		};
		port.openFromSettings("Port:COM3|Speed:BR_19200|Parity:PARITY_EVEN|StopBits:STOPBITS_2|DataBits:DATABITS_7");
		assertEquals("COM3,19200,DATABITS_7,STOPBITS_2,PARITY_EVEN", opened[0]);
		// BR_19201 names no ESpeed constant, so the whole parameter set is rejected.
		ESerialPortException e = assertThrows(ESerialPortException.class,
				() -> port.openFromSettings("Port:COM3|Speed:BR_19201|Parity:PARITY_EVEN|StopBits:STOPBITS_2|DataBits:DATABITS_7"));
		assertTrue(e.getMessage().startsWith("Nieprawidłowy zestaw parametrów"));
	}

	@Test
	void nativePortSendsWhatWasWrittenJustBeforeClose() throws Exception {
		// pty pair: python holds the master side and, once told the port is closed, prints what came
		Process pty = new ProcessBuilder("python3", "-c", "import os, pty, select, sys\n"
				+ "m, s = pty.openpty()\nprint(os.ttyname(s), flush=True)\nsys.stdin.readline()\ndata = b''\n"
				+ "while select.select([m], [], [], 0.5)[0]:\n    data += os.read(m, 100)\nprint(data.decode(), flush=True)\n").start();
		// The first line the child prints is the slave tty path, which is then opened as the port.
		try (BufferedReader out = new BufferedReader(new InputStreamReader(pty.getInputStream()))) {
			ISerialPort port = SerialPortFactory.create(null);
			port.openFromSettings("Port:" + out.readLine() + "|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8");
			port.write("ABCDE".getBytes(), true);
			// The port is closed before python is told to read. The assertion therefore shows that
			// bytes written just before close still reach the other side; python collects data
			// until 0.5 s pass with none.
			port.close();
			pty.getOutputStream().write('\n');
			pty.getOutputStream().flush();
			assertEquals("ABCDE", out.readLine());
		} finally {
			pty.destroy();
		}
	}

	@Test
	void nativePortThatDoesNotExistFailsToOpen() throws Exception {
		// A device path that does not exist must fail on open and leave the port closed.
		ISerialPort port = SerialPortFactory.create("TNativeSerialPort.dll");
		assertThrows(ESerialPortException.class, () -> port.openFromSettings(
				"Port:/dev/ttyNONEXISTENT9|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8"));
		assertFalse(port.isOpen());
	}
}
