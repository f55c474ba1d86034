package unnamed;

/**
 * Błąd zamykania modułu panelu
 */
public class SyncException extends RuntimeException {

    public SyncException(String message) {
        super(message);
    }
}
