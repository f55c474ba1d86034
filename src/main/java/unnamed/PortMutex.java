package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Blokada jednej instancji programu: zajęty port IP na adresie lokalnym.
 */
public class PortMutex {

    private final int port;
    private ServerSocket socket;

    private PortMutex(int port) {
        this.port = port;
    }

    public static PortMutex forPort(int port) {
        return new PortMutex(port);
    }

    /** Zajmuje port; wyjątek, gdy zajął go już inny proces. */
    public synchronized void lock() throws IOException {
        if (socket == null) {
            socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        }
    }

    public synchronized void unlock() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
        }
        socket = null;
    }
}
