/*
 * Drives a remote device over a TCP client socket through the queue-based reading and writing of
 * ASerialPortBuffers. open connects to "host;port" and starts a thread that runs the inherited
 * TCommRunnable. That thread calls readIncoming to copy waiting socket bytes into receiveBuffer
 * and flushOutput to send everything queued in sendBuffer. close stops and joins that thread
 * before closing the socket.
 */
package pl.com.galnolix.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import unnamed.TextUtils;

/**
 * Implementacja ASerialPort poprzez tryb klient w TCP/IP
 *
 */
class TSerialPortTCPIPBuffers extends ASerialPortBuffers implements ISerialPort {

	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	/**
	 * Thread running commRunnable; it is set only while the connection is open.
	 */
	private Thread readerThread;
	
	public TSerialPortTCPIPBuffers(){
		super();
		socket = null;
		outputStream = null;
		inputStream = null;
		readerThread = null;
	}

	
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
				socket.connect(new InetSocketAddress(address, iPort), 5000);
				// A 1 ms socket timeout keeps any socket read in the comm thread from blocking for
				// long.
				socket.setSoTimeout(1);
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
				
				// The thread starts only after both streams are assigned, because readIncoming and
				// flushOutput use them.
				commRunnable = new TCommRunnable();
				readerThread = new Thread(commRunnable, "TCPIPCommRunnable ("+port+")");
				readerThread.start();								
				
			}catch(Exception e){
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
	
	@Override
	public void openFromSettings(String settings) throws ESerialPortException {
		open(settings, null, null, null, null);
	}
	
	/**
	 * The loop is told to stop and joined for up to the current read timeout before the socket is
	 * closed. A join interrupted early is ignored, and the socket is still closed.
	 */
	@Override
	public void close() {
		if(commRunnable != null){
			commRunnable.requestStop();
			try {
				readerThread.join(this.getTimeout());
			} catch (InterruptedException ignored) {
			}
			commRunnable = null;
			readerThread = null;
		}
		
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

	@Override
	public boolean isOpen(){
		return socket != null;
	}

	@Override
	protected void ensureOpen() throws ESerialPortException{
		if(socket == null){
			throw new ESerialPortException("Port TCP/IP nie jest otwarty.");
		}
	}


	@Override
	protected void readIncoming() throws IOException, InterruptedException {
		// Returns at once when the socket is already gone.
		if(socket == null) return;
		// Only the count that available reports is requested, so the comm thread does not wait on
		// a quiet socket.
		int available = inputStream.available();
		if(available>0){
			byte[] data = new byte[available];
			inputStream.read(data);
			for(byte b : data){
				receiveBuffer.put(b);
			}		
		}
	}


	/**
	 * drainTo empties the queue into a list, which is then copied into a byte array. If the socket
	 * is already closed, the drained bytes are dropped. With nothing queued, an empty array is
	 * written.
	 */
	@Override
	protected void flushOutput() throws IOException{
		ArrayList<Byte> list = new ArrayList<>();
		sendBuffer.drainTo(list);

		byte[] data = new byte[list.size()];
		for(int i=0; i<data.length; i++){
			Byte b = list.get(i);
			data[i] = b.byteValue();
		}
		if(socket==null) return;
		outputStream.write(data);	
	}	
}
