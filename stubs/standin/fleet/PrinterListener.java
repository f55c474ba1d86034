/*
 * Stand-in for the card printer on [MatrixPrinter] Port of the PC-Flota personaliser, reached through the
 * serial-port library's TCP port (Port=host;port): accepts connections and records every byte printed,
 * in memory and, if given, appended to a file.
 * Start: java standin.fleet.PrinterListener <port> [output file]
 */
package standin.fleet;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class PrinterListener implements Runnable {

	private final ServerSocket serverSocket;
	private final String outFile;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	public PrinterListener(int port, String outFile) throws IOException {
		this.serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		this.outFile = outFile;
		Thread thread = new Thread(this, "printer-standin");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public synchronized String getPrinted(Charset charset) {
		return printed.toString(charset);
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept(); InputStream in = socket.getInputStream()) {
				byte[] data = in.readAllBytes();
				synchronized (this) {
					printed.write(data);
				}
				if (outFile != null) {
					try (OutputStream out = new FileOutputStream(outFile, true)) {
						out.write(data);
					}
				}
				System.out.println("Wydruk: " + data.length + " bajtów");
			} catch (IOException ex) {
				if (!serverSocket.isClosed()) {
					ex.printStackTrace();
				}
			}
		}
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		PrinterListener listener = new PrinterListener(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("Drukarka kart (stand-in) na porcie " + listener.getPort());
		Thread.currentThread().join();
	}
}
