package unnamed;

/**
 * Tryb połączenia z serwerem urządzeń.
 */
public enum ConnectionMode {

    /**
     * Program sam łączy się z serwerem (klient TCP).
     */
    ACTIVE
}
