package unnamed;

/**
 * Błąd budowy strony (zakładki, dialogu) panelu
 */
public class FilterException extends Exception {

    public FilterException(String message, Throwable cause) {
        super(message, cause);
    }
}
