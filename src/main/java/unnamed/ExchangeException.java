package unnamed;

/**
 * Błąd awaryjnej wymiany danych (import pliku danych sklepu).
 */
public class ExchangeException extends RuntimeException {

    public ExchangeException(String message) {
        super(message);
    }

    public ExchangeException(String message, Throwable cause) {
        super(message, cause);
    }
}
