package unnamed;

/**
 * Błąd odczytu pola rekordu (brak pola lub zły typ).
 */
public class JsonException extends RuntimeException {

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
