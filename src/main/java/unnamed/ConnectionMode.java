package unnamed;

/**
 * Tryb połączenia z serwerem urządzeń.
 */
public enum ConnectionMode {

    /**
     * Program sam łączy się z serwerem (klient TCP).
     */
    ACTIVE,

    /**
     * Dokumenty kasy zapisywane od razu w bazie PC-Market.
     */
    Online;

    /** Tryb o nazwie name (bez względu na wielkość liter). */
    public static ConnectionMode fromName(String name) {
        for (ConnectionMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        throw new CommandException("Nieznany tryb zapisu dokumentów: " + name);
    }
}
