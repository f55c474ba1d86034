package unnamed;

/**
 * Błąd uruchomienia programu lub serwera (konfiguracja, log, połączenia).
 */
public class ServerStartException extends RuntimeException {

    public ServerStartException(String message) {
        super(message);
    }

    public ServerStartException(String message, Throwable cause) {
        super(message, cause);
    }
}
