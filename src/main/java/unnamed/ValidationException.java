package unnamed;

/**
 * Nieprawidłowa wartość na stronie konfiguracji
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
