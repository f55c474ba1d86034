package unnamed;

/**
 * Błąd wywołania kontrolera serwera (brak połączenia, odmowa).
 */
public class RestClientException extends Exception {

    public RestClientException(String message) {
        super(message);
    }

    public RestClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
