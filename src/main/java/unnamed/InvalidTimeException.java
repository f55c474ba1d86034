/*
 * Unchecked exception for an invalid date or time, with a message and optionally the underlying
 * cause.
 */
package unnamed;

/**
 * Nieprawidłowa data lub czas.
 */
public class InvalidTimeException extends RuntimeException {

    public InvalidTimeException(String message) {
        super(message);
    }

    public InvalidTimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
