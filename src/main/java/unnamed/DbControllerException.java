package unnamed;

/**
 * Błąd kontrolera bazy danych serwera (inicjalizacja bazy PC-Market/Konsoli).
 */
public class DbControllerException extends RuntimeException {

    public DbControllerException(String message) {
        super(message);
    }

    public DbControllerException(String message, Throwable cause) {
        super(message, cause);
    }
}
