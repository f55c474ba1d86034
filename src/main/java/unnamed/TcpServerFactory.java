package unnamed;

import pl.com.galnolix.storechainserver.main.ServerApp;

/**
 * Serwer TCP programu: żądanie zatrzymania od klienta konsoli kończy program (ServerApp.shutdown i wyjście).
 */
public class TcpServerFactory {

    private TcpServerFactory() {
    }

    public static TcpServer create(TcpServerConfig config) {
        TcpServer server = new TcpServer(config);
        server.setStopAction(() -> {
            if (ServerApp.getInstance() != null) {
                ServerApp.getInstance().shutdown();
            }
            System.exit(0);
        });
        return server;
    }
}
