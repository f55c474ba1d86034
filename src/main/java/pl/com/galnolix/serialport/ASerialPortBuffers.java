/*
 * Gives a port buffered, asynchronous I/O. A background TCommRunnable repeatedly pulls incoming
 * bytes into receiveBuffer and pushes queued bytes from sendBuffer to the device, about every 5
 * ms. Caller threads never touch the device directly: write only enqueues, and readByte/readBytes
 * poll the queue until data arrives or timeout milliseconds pass. A subclass must open the device,
 * implement ensureOpen, readIncoming and flushOutput, and start a thread running commRunnable, or
 * nothing is ever sent or received.
 */
package pl.com.galnolix.serialport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.TextUtils;

public abstract class ASerialPortBuffers extends ASerialPort implements ISerialPort{
 
	/**
	 * Each pass reads and then writes. An InterruptedException ends the loop, while any other
	 * throwable is printed and the loop goes on.
	 */
	protected class TCommRunnable implements Runnable{		
		/**
		 * Volatile so that a stop requested from another thread is seen by the running loop.
		 */
		private volatile boolean stopRequested;
	
		public TCommRunnable(){
			super();
			stopRequested = false;
		}
		
		public void requestStop(){
			stopRequested = true;			
		}
		
		@Override
		public void run() {
			while(!stopRequested){
				try {					
					readIncoming();
					flushOutput();
					TextUtils.sleep(5);
				} catch (InterruptedException e) {
					break;
				} catch (Throwable e){
					e.printStackTrace();
				}				
			}
		}
	}
	
	protected TCommRunnable commRunnable = null;
	/**
	 * Both queues are shared between caller threads and the comm thread, which is why blocking
	 * queues are used.
	 */
	protected LinkedBlockingQueue<Byte> receiveBuffer;
	protected LinkedBlockingQueue<Byte> sendBuffer;	
	/**
	 * Bytes returned by the most recent read call: 0 on timeout.
	 */
	protected int lastCount;
	/**
	 * Read timeout in milliseconds, 5000 unless changed through setTimeout.
	 */
	protected int timeout;
	
	
	public ASerialPortBuffers(){
		super();
		receiveBuffer = new LinkedBlockingQueue<>();
		sendBuffer = new LinkedBlockingQueue<>();
		timeout = 5000;		
	}
	
	//zapewnienie otwarcia portu
	protected abstract void ensureOpen() throws ESerialPortException;
	
	//odczyt napywaj¹cyh danych i zapisanie ich do kolejki receiveBuffer
	protected abstract void readIncoming() throws IOException, InterruptedException;
	
	//zapisanie zawartoœci kolejki sendBuffer do portu
	protected abstract void flushOutput() throws IOException;
	
	/**
	 * The queue is polled about every 5 ms until a byte appears or the timeout runs out. On
	 * timeout the result is 0 with lastCount 0, so a caller must check getLastCount to tell a
	 * received zero byte from no data.
	 */
	@Override
	public byte readByte() throws ESerialPortException {
		lastCount = 0;
		ensureOpen();	
		long start;
		byte result = 0;

		start = System.currentTimeMillis();
		do{
			Byte b = null;
			b = receiveBuffer.poll();
			if(b!=null){
				result = b.byteValue();
				lastCount = 1;
				break;
			}
			TextUtils.sleep(5); 	//na czas pro¿niowania kolejki odd³¹dz to co by³o wykonywane wcze¿niej
		}while(System.currentTimeMillis()<start+timeout);		
		return result;
	}

	@Override
	public int getLastCount() {
		return lastCount;
	}

	/**
	 * With clearBuffer set, unread received bytes are discarded before the new data is queued. The
	 * method returns once the bytes are queued; the comm thread sends them on a later pass.
	 */
	@Override
	public void write(byte[] buffer, boolean clearBuffer) throws ESerialPortException {
		ensureOpen();	
		if(clearBuffer){
			receiveBuffer.clear();
		}
		ArrayList<Byte> al = new ArrayList<>();	
		for(byte b : buffer) al.add(b);
		sendBuffer.addAll(al);
	}
	

	/**
	 * Waits, checking about every 2 ms, until at least count bytes are queued, then returns
	 * exactly count. After the timeout it returns what is there, capped at count; for example,
	 * count 4 with 3 bytes queued gives a 3-byte array and lastCount 3.
	 */
	@Override
	public byte[] readBytes(int count) throws ESerialPortException {
		lastCount = 0;
		ensureOpen();
		long start;
		
		byte[] result = null;
		
		start = System.currentTimeMillis();
		while(System.currentTimeMillis()<start+timeout){
			if(receiveBuffer.size() >= count){
				result = new byte[count];
				for(int i=0; i<count; i++){
					result[i] = receiveBuffer.poll().byteValue();
				}
				lastCount = count;
				return result;
			}
			TextUtils.sleep(2); //na czas pro¿niowania kolejki odd³¹dz to co by³o wykonywane wcze¿niej
		}
		
		//czytanie i zabezpieczenie na wypadek przekroczenia timeout
		int readed = receiveBuffer.size();
		// The cap leaves any bytes beyond count in the queue for the next read.
		if(readed>count) readed = count;
		result = new byte[readed];
		for(int i=0; i<readed; i++){
			result[i] = receiveBuffer.poll().byteValue();
		}
		lastCount = readed;
		return result;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
		
	}

	public int getTimeout() {
		return this.timeout;
	}



}
