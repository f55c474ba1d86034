/*
 * Unchecked exception carrying a message and an optional cause.
 */
package unnamed;

/**
 * Użycie połączenia oddanego do puli.
 */
public class DataAccessException extends RuntimeException {

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
