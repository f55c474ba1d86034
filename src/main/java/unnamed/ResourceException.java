/*
 * Runtime exception carrying a ResourceErrorCode; its message is message alone when details are
 * null or empty, otherwise message + ": " + details.
 */
package unnamed;

/**
 * Błąd zasobu serwera (kod, opis, szczegóły).
 */
public class ResourceException extends RuntimeException {

    private final ResourceErrorCode code;

    public ResourceException(ResourceErrorCode code, String message, String details) {
        super(details == null || details.isEmpty() ? message : message + ": " + details);
        this.code = code;
    }

    public ResourceErrorCode getCode() {
        return code;
    }
}
