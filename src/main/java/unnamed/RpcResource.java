package unnamed;

import java.sql.SQLException;

/**
 * Zasób serwera TCP adresowany nazwą. Serwer trzyma wzorzec zasobu, a dla każdego połączenia
 * tworzy kopię (duplicate), wywołuje ją (runAsync) i na końcu zwalnia (disconnect, close).
 */
public interface RpcResource {

    String getName();

    String getSource();

    void init(String source, String name);

    /** Opis połączenia używany w komunikatach zasobu. */
    void log(String s);

    /** Wykonuje żądanie z callback.getRequest(); wynik albo błąd trafia do callback. */
    void runAsync(RpcCallback callback) throws RpcException;

    RpcResource duplicate() throws ResourceException;

    void testConnection() throws ClassNotFoundException, SQLException, CipherException;

    void disconnect();

    void close();

    default void start() {
    }

    default void stop() {
    }
}
