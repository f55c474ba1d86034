/*
 * An unchecked exception for service errors, with an optional cause, so callers need not declare
 * it.
 */
package unnamed;

/**
 * Błąd usługi.
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
