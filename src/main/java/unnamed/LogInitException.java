package unnamed;

/**
 * Błąd utworzenia logu zdarzeń (plik logu niedostępny).
 */
public class LogInitException extends Exception {

    public LogInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
