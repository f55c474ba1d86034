package unnamed;

/**
 * Błąd komunikacji z Petrol Serverem (sterownikiem stacji) lub odrzucone polecenie.
 */
public class PetrolException extends Exception {

    public PetrolException(String message) {
        super(message);
    }

    public PetrolException(String message, Throwable cause) {
        super(message, cause);
    }
}
