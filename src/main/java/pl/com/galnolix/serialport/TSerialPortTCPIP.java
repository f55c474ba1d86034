/*
 * Drives a remote serial device over a plain TCP client socket, with every read and write going
 * straight to the socket streams. Opening takes a "host;port" address instead of line parameters.
 * After that, reads block for at most the socket timeout and writes are flushed at once. The
 * socket field doubles as the open flag: open, close, isOpen and ensureOpen all test it.
 */
package pl.com.galnolix.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import unnamed.TextUtils;

/**
 * Implementacja ASerialPort poprzez tryb klient w TCP/IP
 *
 */
class TSerialPortTCPIP extends ASerialPort implements ISerialPort 
{
	/**
	 * Read timeout in milliseconds, applied as the socket timeout, 5000 by default.
	 */
	private int timeout;
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	/**
	 * Result of the last read call, kept for getLastCount.
	 */
	private int lastCount;
	
	public TSerialPortTCPIP(){
		super();
		timeout = 5000;
		socket = null;
		outputStream = null;
		inputStream = null;
		lastCount = 0;
	}

	
	/**
	 * The port text must split on ";" into exactly two parts, for example "devicehost;4001"
	 * becomes host "devicehost" and port 4001. Speed, data bits, stop bits and parity are ignored.
	 * If a socket already exists the call does nothing, even for a different address.
	 */
	@Override
	public void open(String port, ESpeed speed, EDataBits dataBits,
			EStopBits stopBits, EParity parity) throws ESerialPortException {
		
		String address;
		int iPort;
		
		String[] sL = TextUtils.split(port, ";");
		if(sL.length != 2){
			throw new ESerialPortException("Nieprawidłowy adres (powinno być: \"host;port\"): "+port);
		}	
		address = sL[0];
		iPort = TextUtils.toInt( sL[1], 1000);
		
		if(socket == null){ 
			try{
				socket = new Socket();
				// The connect attempt is limited to 1000 ms.
				socket.connect(new InetSocketAddress(address, iPort), 1000);
				socket.setSoTimeout(timeout);
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
			}catch(Exception e){
				// A partly set up socket is closed and all three fields are reset, so the object
				// stays in the not-open state and open can be retried.
				if(socket != null){
					try {
						socket.close();
					} catch (Throwable ignored) {
					}
					socket = null;
					outputStream = null;
					inputStream = null;
				}
				throw new ESerialPortException("Nie można nawiązać połączenia z "+port);
			}
		}
	}
	
	/**
	 * Overrides the base key/value parsing: the whole settings text is used as the "host;port"
	 * address.
	 */
	@Override
	public void openFromSettings(String settings) throws ESerialPortException {
		open(settings, null, null, null, null);
	}
	
	/**
	 * Can be called repeatedly or when never opened, and errors from closing the socket are
	 * swallowed.
	 */
	@Override
	public void close() {
		if(socket != null){
			try {
				socket.close();
			} catch (Throwable ignored) {
			}
			socket = null;
			outputStream = null;
			inputStream = null;
		}		
	}

	private void ensureOpen() throws ESerialPortException{
		if(socket == null){
			throw new ESerialPortException("Połączenie TCP/IP nie jest otwarte.");
		}
	}
	
	/**
	 * One blocking read of a single byte, bounded by the socket timeout. A timeout surfaces as an
	 * IOException and is wrapped. At end of stream read returns -1, which is stored in lastCount.
	 */
	@Override
	public byte readByte() throws ESerialPortException {
		byte[] data = new byte[1];
		lastCount = 0;
		ensureOpen();		
		try {
			lastCount = inputStream.read(data);
		} catch (IOException e) {
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
		}		
		return data[0];
	}

	@Override
	public int getLastCount() {
		return this.lastCount;
	}

	/**
	 * clearBuffer has no effect here, because there is no receive queue to clear.
	 */
	@Override
	public void write(byte[] buffer, boolean clearBuffer) throws ESerialPortException {
		ensureOpen();		
		try {
			outputStream.write(buffer);
			outputStream.flush();
		} catch (IOException e) {
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
		}				
	}

	/**
	 * A single read call may return fewer than count bytes; for example, count 10 with 4 bytes
	 * arrived gives a 4-byte array and lastCount 4. A result of -1 means the peer closed the
	 * connection and is reported as an exception.
	 */
	@Override
	public byte[] readBytes(int count) throws ESerialPortException {
		byte[] data = new byte[count];
		lastCount = 0;
		ensureOpen();
		try {
			lastCount = inputStream.read(data);
		} catch (IOException e) {
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
		}		
		if(lastCount < 0){
			lastCount = 0;
			throw new ESerialPortException("Połączenie TCP/IP zostało zamknięte.");
		}
		byte[] result = new byte[lastCount];
		for(int t=0; t<lastCount; t++){
			result[t] = data[t];
		}		
		return result;
	}

	@Override
	public boolean isOpen(){
		return socket != null;
	}
	
	/**
	 * Applied to an open socket at once; otherwise the stored value is used at the next open.
	 */
	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
		if(socket != null){
			try {
				this.socket.setSoTimeout(this.timeout);
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}
}
