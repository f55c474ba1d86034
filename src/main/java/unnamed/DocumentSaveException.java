package unnamed;

/** Błąd zapisu dokumentu (np. transakcji bazy). */
public class DocumentSaveException extends RuntimeException {

    public DocumentSaveException(String message, Throwable cause) {
        super(message, cause);
    }
}
